/*
 * Calls a remote image-processing HTTP API and returns one result string through
 * VisualApiCallback. start() stores the request parameters and loads cached keys, fetching and
 * caching them first when absent; execute() then configures the action, URL-encodes the inputs,
 * hashes the body, fills the shared signer objects, builds an HMAC-SHA256 Authorization header and
 * sends an asynchronous POST. Every step reads and writes instance fields, so the order inside
 * execute() matters. actionType picks the endpoint, the body format and the field read from the
 * response.
 */
package app.media.model;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.ny.key.AccountCallBack;
import com.ny.key.KeyInfro;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import app.core.util.MmkvUtils;
import app.di.HostProviderKt;

/**
 * Mutable, single-request state holder: each call to start() overwrites the fields that the
 * pipeline methods read, so one instance should not serve two requests at the same time.
 */
public class VisualApiClient {
    // 设置状态类
    public String accessKey = "";
    /**
     * Used as the raw initial HMAC key in computeSignature, with no prefix added.
     */
    public String secretKey = "";
    /**
     * The three signer objects are created once and refilled by prepareSigner on every execute, so
     * their values always belong to the latest request.
     */
    public final SignerConfig signerConfig = new SignerConfig();
    public final SignRequest signRequest = new SignRequest();
    public final CanonicalRequest request = new CanonicalRequest();

    // 参数类
    public String encodedImage = "";
    /**
     * URL-encoded copies of the image and template; they are used only for the body hash, while
     * send() posts the unencoded strings.
     */
    public String encodedTemplate = "";
    /**
     * Selects the branch in configure, buildBody, send and response parsing; only 1 to 13, 23 and
     * 25 have branches.
     */
    public int actionType = 1;
    public String imageData = "";
    public String templateData = "";
    public String bodyHash = "";
    public String typeValue = "";
    /**
     * Passed as hair_type for action 8 and as type for action 13.
     */
    public String option = "0";
    /**
     * Read only when action 4 builds its JSON body.
     */
    public int targetAge = 5;

    // 网络请求类
    public VisualApiCallback callback = null;
    /**
     * Sent as the Action query parameter, both in the signed query string and in the request URL.
     */
    public String reqKey = "JPCartoon";
    public String version = "2020-08-26";
    public String contentType = "application/x-www-form-urlencoded";
    /**
     * Filled by configure for the JSON actions 4, 23 and 25; it is both hashed and posted, so both
     * steps see the same bytes.
     */
    public String jsonBody = "";

    /**
     * The step order is required: configure must run before buildBody, which hashes jsonBody; the
     * encoders must run before buildBody, which hashes encodedImage; buildBody must run before
     * prepareSigner, which copies bodyHash into the signed headers. Any synchronous exception is
     * reported through callback.error(), but failures in the asynchronous response arrive later,
     * inside send's OkHttp callback.
     */
    public final void execute() {
        try {
            configure();
            encodeImage();
            encodeTemplate();
            buildBody();
            prepareSigner();
            String authorization = buildAuthorization();
            send(imageData, templateData, authorization);
        } catch (Exception e) {
            if (callback != null) {
                callback.error();
            }
        }
    }

    /**
     * Derives a signing key by chaining HMACs over the short date, region, service and the literal
     * "request", then returns the hex HMAC of stringToSign under that key. It returns null if the
     * last HMAC throws.
     */
    public final String computeSignature(String stringToSign) {
        byte[] kDate = null;
        byte[] kService = null;
        byte[] kRegion = null;
        byte[] kSigning = null;
        String signature = null;
        try {
            // A failure in the chain is only printed, which leaves kSigning null for the final
            // step.
            kDate = SignUtilsKt.hmacSha256(secretKey.getBytes(StandardCharsets.UTF_8), signRequest.getShortDate());
            kRegion = SignUtilsKt.hmacSha256(kDate, signerConfig.getRegion());
            kService = SignUtilsKt.hmacSha256(kRegion, signerConfig.getService());
            kSigning = SignUtilsKt.hmacSha256(kService, "request");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even when the derivation above failed, so any failure at this point shows up only
        // as a null signature.
        try {
            signature  = SignUtilsKt.toHex(SignUtilsKt.hmacSha256(kSigning, stringToSign));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return signature;
    }

    /**
     * Asks KeyInfro for a key pair and waits for its callback; nothing else happens until one of
     * the two methods below is called.
     */
    public final void fetchCredentials() {
        //获取火山信息
        KeyInfro.getAcccount("YOUR_APP_ID", false, "YOUR_APP_KEY", new AccountCallBack() {
            @Override
            public void error() {
                // A credential failure ends the request; no send is attempted.
                if (callback != null) callback.error();
            }

            @Override
            public void zijieInfro(String ak, String sk) {
                // Caches the pair under the same keys that start() reads, so later requests skip
                // this fetch.
                accessKey = ak;
                secretKey = sk;
                MmkvUtils.put("hs_ak", ak);
                MmkvUtils.put("hs_sk", sk);
                // Re-enters the normal pipeline; the parameters stored by start() are still in the
                // fields.
                execute();
            }
        });
    }

    /**
     * Joins four lines with newlines: the algorithm name, the full X-Date, the credential scope
     * and the hex SHA-256 of the canonical request. Example:
     * "HMAC-SHA256\n<xdate>\n<shortDate>/cn-north-1/cv/request\n<64 hex chars>".
     */
    public final String buildStringToSign(String canonicalRequest) {
        String[] strArray = {
                signRequest.getAlgorithm(),
                signerConfig.getXDate(),
                signRequest.getCredentialScope(),
                SignUtilsKt.sha256Hex(canonicalRequest)
        };
        return TextUtils.join("\n", strArray);
    }

    /**
     * Produces the x-content-sha256 value. For form actions it hashes a hand-built string whose
     * field order and values follow the fields send() adds, using the URL-encoded image and
     * template. JSON actions hash jsonBody directly. An unlisted actionType leaves bodyHash from
     * the previous request.
     */
    public final void buildBody() {
        // 获取 Body sha256 hash 值
        if (actionType == 1) {
            // 图像风格化
            bodyHash = SignUtilsKt.sha256Hex("image_base64=" + encodedImage + "&cartoon_type=" + typeValue);
        } else if (actionType == 2) {
            // Actions 2, 5, 9, 10 and 11 send only the image, so their hashed strings are
            // identical.
            bodyHash = SignUtilsKt.sha256Hex("image_base64=" + encodedImage);
        } else if (actionType == 3) {
            // 美颜
            bodyHash = SignUtilsKt.sha256Hex("image_base64=" + encodedImage + "&do_risk=false");
        } else if (actionType == 4) {
            // 全年龄生成
            bodyHash = SignUtilsKt.sha256Hex(jsonBody);
        } else if (actionType == 5) {
            // 图像动画
            bodyHash = SignUtilsKt.sha256Hex("image_base64=" + encodedImage);
        } else if (actionType == 6) {
            // 人像抠图
            bodyHash = SignUtilsKt.sha256Hex("image_base64=" + encodedImage + "&refine=0&return_foreground_image=1");
        } else if (actionType == 7) {
            // 人脸融合
            bodyHash = SignUtilsKt.sha256Hex("image_base64=" + encodedImage + "&template_base64=" + encodedTemplate + "&action_id=faceswap&version=2.0&do_risk=false");
        } else if (actionType == 8) {
            // 发型设计
            bodyHash = SignUtilsKt.sha256Hex("image_base64=" + encodedImage + "&hair_type=" + option + "&do_risk=false");
        } else if (actionType == 9) {
            bodyHash = SignUtilsKt.sha256Hex("image_base64=" + encodedImage);
        } else if (actionType == 10) {
            bodyHash = SignUtilsKt.sha256Hex("image_base64=" + encodedImage);
        } else if (actionType == 11) {
            bodyHash = SignUtilsKt.sha256Hex("image_base64=" + encodedImage);
        } else if (actionType == 12) {
            // 风格转换
            bodyHash = SignUtilsKt.sha256Hex("image_base64=" + encodedImage + "&type=" + typeValue);
        } else if (actionType == 13) {
            // 人像特效
            bodyHash = SignUtilsKt.sha256Hex("image_base64=" + encodedImage + "&type=" + option);
        } else if (actionType == 23) {
            bodyHash = SignUtilsKt.sha256Hex(jsonBody);
        } else if (actionType == 25) {
            bodyHash = SignUtilsKt.sha256Hex(jsonBody);
        }
    }

    /**
     * Keeps only the signed headers that buildHeaders actually set, each written as
     * "name:value\n". The names must be lowercase to match the map keys. Because that block
     * already ends in a newline and the join adds another, a blank line separates the headers from
     * the signed-header list.
     */
    public final String buildCanonicalRequest() {
        // 构建规范请求串
        String[] arrSignedHeaders = signRequest.getSignedHeaders().split(";");
        StringBuilder signedHeaders = new StringBuilder();
        Map<String, String> headers = request.getHeaders();
        for (String header : arrSignedHeaders) {
            // A missing header is skipped silently rather than written empty.
            if (headers.containsKey(header)) signedHeaders.append(header).append(":").append(headers.get(header)).append("\n");
        }

        // The last element is the body hash taken from the headers map, so prepareSigner must have
        // run after buildBody.
        return TextUtils.join("\n", new String[]{
                request.getMethod(),
                request.getPath(),
                request.getQuery(),
                signedHeaders.toString(),
                signRequest.getSignedHeaders(),
                headers.get("x-content-sha256")});
    }

    /**
     * Example with signName "request": "<shortDate>/cn-north-1/cv/request".
     */
    public final String buildCredentialScope(String signName) {
        return TextUtils.join("/", new String[]{signRequest.getShortDate(), signerConfig.getRegion(), signerConfig.getService(), signName});
    }

    /**
     * Builds the semicolon list of signed header names, here
     * "content-type;host;x-content-sha256;x-date".
     */
    public final String buildSignedHeaders() {
        // 生成 SignedHeaders
        List<String> signedHeaders = new ArrayList<>();
        signedHeaders.add("content-type");
        signedHeaders.add("host");
        signedHeaders.add("x-content-sha256");
        signedHeaders.add("x-date");
        // The four names are already in order; the sort keeps the list ordered if more are added.
        Collections.sort(signedHeaders);
        return TextUtils.join(";", signedHeaders.toArray(new String[0]));
    }

    /**
     * Must run after prepareSigner, since every builder it calls reads the signer objects that
     * prepareSigner fills.
     */
    public final String buildAuthorization() {
        // 计算签名串
        String strCanonicalRequest = buildCanonicalRequest();
        String strStringToSign = buildStringToSign(strCanonicalRequest);
        String strSignature = computeSignature(strStringToSign);
        Log.d("123:", "strCanonicalRequest : " + strCanonicalRequest);
        Log.d("123:", "strStringToSign : " + strStringToSign);
        Log.d("123:", "strSignature : " + strSignature);
        // 构建权限头
        return signRequest.getAlgorithm() + " Credential=" + accessKey + "/" + signRequest.getCredentialScope()
                + ", SignedHeaders=" + signRequest.getSignedHeaders() + ", Signature=" + strSignature;
    }

    /**
     * Sets the Action name, API version and content type for the current actionType. For JSON
     * actions it also builds jsonBody from the raw, unencoded imageData. Unlisted values keep the
     * fields from the previous request.
     */
    public final void configure() {
        if (actionType == 1) {
            // 图像风格化
            reqKey = "JPCartoon";
            version = "2020-08-26";
            contentType = "application/x-www-form-urlencoded";
        } else if (actionType == 2) {
            reqKey = "ConvertPhoto";
            version = "2020-08-26";
            contentType = "application/x-www-form-urlencoded";
        } else if (actionType == 3) {
            // 美颜
            reqKey = "FacePretty";
            version = "2020-08-26";
            contentType = "application/x-www-form-urlencoded";
        } else if (actionType == 4) {
            // 全年龄生成
            reqKey = "AllAgeGeneration";
            version = "2022-08-31";
            contentType = "application/json";
            // The API expects an array of base64 images, so the single image is wrapped in a
            // one-element list.
            List<String> list = new ArrayList<>();
            list.add(imageData);
            JSONObject dataObject = new JSONObject();
            try {
                dataObject.put("req_key", "all_age_generation");
                dataObject.put("binary_data_base64", new JSONArray(list));
                dataObject.put("target_age", targetAge);
                jsonBody = dataObject.toString();
            } catch (JSONException e) {
                // On failure jsonBody keeps its previous value, which buildBody then hashes and
                // send posts.
                e.printStackTrace();
            }

        } else if (actionType == 5) {
            // 图像动画
            reqKey = "ImageAnimation";
            version = "2020-08-26";
            contentType = "application/x-www-form-urlencoded";
        } else if (actionType == 6) {
            // 人像抠图
            reqKey = "HumanSegment";
            version = "2020-08-26";
            contentType = "application/x-www-form-urlencoded";
        } else if (actionType == 7) {
            // 人脸融合
            reqKey = "FaceSwap";
            version = "2020-08-26";
            contentType = "application/x-www-form-urlencoded";
        } else if (actionType == 8) {
            // 发型设计
            reqKey = "HairStyle";
            version = "2020-08-26";
            contentType = "application/x-www-form-urlencoded";
        } else if (actionType == 9) {
            reqKey = "DollyZoom";
            version = "2020-08-26";
            contentType = "application/x-www-form-urlencoded";
        } else if (actionType == 10) {
            reqKey = "ImageFlow";
            version = "2020-08-26";
            contentType = "application/x-www-form-urlencoded";
        } else if (actionType == 11) {
            reqKey = "StretchRecovery";
            version = "2020-08-26";
            contentType = "application/x-www-form-urlencoded";
        } else if (actionType == 12) {
            reqKey = "ImageStyleConversion";
            version = "2020-08-26";
            contentType = "application/x-www-form-urlencoded";
        } else if (actionType == 13) {
            reqKey = "PotraitEffect";
            version = "2020-08-26";
            contentType = "application/x-www-form-urlencoded";
        } else if (actionType == 23) {
            reqKey = "OverResolutionV2";
            version = "2022-08-31";
            contentType = "application/json";
            List<String> list = new ArrayList<>();
            list.add(imageData);
            JSONObject dataObject = new JSONObject();
            try {
                dataObject.put("req_key", "lens_vida_nnsr");
                dataObject.put("binary_data_base64", new JSONArray(list));
                jsonBody = dataObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }  else if (actionType == 25) {
            // 画质打分
            reqKey = "ImageScoreV2";
            version = "2022-08-31";
            contentType = "application/json";
            List<String> list = new ArrayList<>();
            list.add(imageData);
            JSONObject dataObject = new JSONObject();
            try {
                dataObject.put("req_key", "lens_vida_single_pic");
                dataObject.put("binary_data_base64", new JSONArray(list));
                jsonBody = dataObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads cached credentials and runs the pipeline immediately when both are present; otherwise
     * it fetches them first and runs the pipeline from the fetch callback. The parameters are
     * stored before either path, so both paths see them.
     */
    public void start(int actionType, String imageData, String templateData, String typeValue, int targetAge, String option, VisualApiCallback callback) {
        this.actionType = actionType;
        this.imageData = imageData;
        this.templateData = templateData;
        this.typeValue = typeValue;
        this.targetAge = targetAge;
        this.option = option;
        this.callback = callback;
        accessKey = MmkvUtils.getString("hs_ak");
        secretKey = MmkvUtils.getString("hs_sk");
        // Missing cache entries become empty strings, so the emptiness checks below cannot throw.
        if (accessKey == null) accessKey = "";
        if (secretKey == null) secretKey = "";
        if (!accessKey.isEmpty() && !secretKey.isEmpty()) {
            execute();
        } else {
            fetchCredentials();
        }
    }

    /**
     * URL-encodes the image for the body hash only. The base64 characters '+', '/' and '=' become
     * percent escapes, as a form body would carry them.
     */
    public final void encodeImage() {
        try {
            encodedImage = URLEncoder.encode(imageData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keys are lowercase so buildCanonicalRequest can find them by the names from
     * buildSignedHeaders; X-Date comes from signerConfig, so prepareSigner must set it first.
     */
    public final Map<String, String> buildHeaders(String bodyHash) {
        Map<String, String> headers = new HashMap<>();
        headers.put("content-type", contentType);
        headers.put("host", "visual.volcengineapi.com");
        headers.put("x-content-sha256", bodyHash);
        headers.put("x-date", signerConfig.getXDate());
        return headers;
    }

    public final void encodeTemplate() {
        try {
            encodedTemplate = URLEncoder.encode(templateData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the three shared signer objects. X-Date is taken once, and the short date and
     * credential scope are derived from that same value, so the scope, the string to sign and the
     * X-Date header all agree.
     */
    public final void prepareSigner() {
        signerConfig.setAccessKey(accessKey);
        signerConfig.setSecretKey(secretKey);
        signerConfig.setRegion("cn-north-1");
        signerConfig.setService("cv");
        signerConfig.setXDate(SignUtilsKt.currentXDate());
        signRequest.setAlgorithm("HMAC-SHA256");
        signRequest.setSignedHeaders(buildSignedHeaders());
        signRequest.setShortDate(SignUtilsKt.toShortDate(signerConfig.getXDate()));
        signRequest.setCredentialScope(buildCredentialScope("request"));
        request.setMethod("POST");
        request.setPath("/");
        // Must match the query of the URL built in send(), or the server's canonical request
        // differs from the one signed here.
        request.setQuery("Action=" + reqKey + "&Version=" + version);
        // Copies the bodyHash computed by buildBody; calling this before buildBody would sign the
        // previous hash.
        request.setHeaders(buildHeaders(bodyHash));
    }

    /**
     * Builds the HTTP body for actionType, attaches the signed headers and enqueues the call. Form
     * fields use the raw image, since FormBody applies its own encoding. An unlisted actionType
     * leaves requestBody null; OkHttp then rejects the POST, and execute's catch reports the
     * error.
     */
    public final void send(String imageData, String templateData, String authorization) throws JSONException {
        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody requestBody = null;
        if (actionType == 1) {
            // 图像风格化
            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("image_base64", imageData);
            formBuilder.add("cartoon_type", typeValue);
            requestBody = formBuilder.build();
        } else if (actionType == 2) {
            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("image_base64", imageData);
            requestBody = formBuilder.build();
        } else if (actionType == 3) {
            // 美颜
            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("image_base64", imageData);
            formBuilder.add("do_risk", "false");
            requestBody = formBuilder.build();
        } else if (actionType == 4) {
            // 全年龄生成
            requestBody = RequestBody.create(MediaType.parse("application/json"), jsonBody.getBytes());
        } else if (actionType == 5) {
            // 图像动画
            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("image_base64", imageData);
            requestBody = formBuilder.build();
        } else if (actionType == 6) {
            // 人像抠图
            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("image_base64", imageData);
            formBuilder.add("refine", "0");
            formBuilder.add("return_foreground_image", "1");
            requestBody = formBuilder.build();
        } else if (actionType == 7) {
            // 人脸融合
            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("image_base64", imageData);
            formBuilder.add("template_base64", templateData);
            formBuilder.add("action_id", "faceswap");
            formBuilder.add("version", "2.0");
            formBuilder.add("do_risk", "false");
            requestBody = formBuilder.build();
        } else if (actionType == 8) {
            // 发型设计
            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("image_base64", imageData);
            formBuilder.add("hair_type", option);
            formBuilder.add("do_risk", "false");
            requestBody = formBuilder.build();
        } else if (actionType == 9) {
            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("image_base64", imageData);
            requestBody = formBuilder.build();
        } else if (actionType == 10) {
            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("image_base64", imageData);
            requestBody = formBuilder.build();
        } else if (actionType == 11) {
            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("image_base64", imageData);
            requestBody = formBuilder.build();
        } else if (actionType == 12) {
            // 风格转换
            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("image_base64", imageData);
            formBuilder.add("type", typeValue);
            requestBody = formBuilder.build();
        } else if (actionType == 13) {
            // 人像特效
            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("image_base64", imageData);
            formBuilder.add("type", option);
            requestBody = formBuilder.build();
        } else if (actionType == 23) {
            requestBody = RequestBody.create(MediaType.parse("application/json"), jsonBody.getBytes());
        } else if (actionType == 25) {
            // 画质打分
            requestBody = RequestBody.create(MediaType.parse("application/json"), jsonBody.getBytes());
        }
        Request.Builder request = new Request.Builder();
        // The Action and Version here repeat the signed query string; the URL itself is passed
        // through HostProviderKt.localHost.
        request.url(HostProviderKt.localHost("https://visual.volcengineapi.com/?Action=" + reqKey + "&Version=" + version));
        request.addHeader("Host", "visual.volcengineapi.com");
        request.addHeader("User-Agent", "volc-sdk-android/v1.0.0");
        request.addHeader("Content-Type", contentType);
        // These header values are the ones used for signing, so the request carries the same
        // X-Date and body hash that the signature covers.
        request.addHeader("X-Date", signerConfig.getXDate());
        request.addHeader("X-Content-Sha256", bodyHash);
        request.addHeader("Authorization", authorization);
        request.post(requestBody);

        // enqueue runs the request asynchronously; the callbacks below run on an OkHttp worker
        // thread, so callback implementations must switch threads before touching the UI.
        okHttpClient.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                if (response.isSuccessful()) {
                    final String result = response.body().string();
                    try {
                        JSONObject obj = new JSONObject(result);
                        // A missing code or data field becomes "error", which fails the check
                        // below or fails to parse as JSON and is then reported as an error.
                        String code = obj.optString("code", "error");
                        String data = obj.optString("data", "error");
                        // Only code "10000" is handled as success; any other code reports an
                        // error.
                        if (code.equals("10000")) {
                            if (callback != null) {
                                // Image actions read the "image" field from data.
                                if (actionType == 1 || actionType == 2 || actionType == 3 || actionType == 7 || actionType == 8 || actionType == 11 || actionType == 12 || actionType == 13) {
                                    JSONObject dataObject = new JSONObject(data);
                                    callback.onSuccess(dataObject.optString("image", "error"));
                                } else if (actionType == 4 || actionType == 23) {
                                    JSONObject dataObject = new JSONObject(data);
                                    JSONArray base64Array = dataObject.optJSONArray("binary_data_base64");
                                    if (base64Array != null && base64Array.length() > 0) {
                                        callback.onSuccess(base64Array.get(0).toString());
                                    } else {
                                        callback.error();
                                    }
                                } else if (actionType == 5 || actionType == 9 || actionType == 10) {
                                    JSONObject dataObject = new JSONObject(data);
                                    callback.onSuccess(dataObject.optString("video", "error"));
                                } else if (actionType == 6) {
                                    JSONObject dataObject = new JSONObject(data);
                                    callback.onSuccess(dataObject.optString("foreground_image", "error"));
                                } else if (actionType == 25) {
                                    // For action 25 the whole data string is passed through
                                    // without parsing.
                                    callback.onSuccess(data);
                                }
                            }
                        } else {
                            if (callback != null) callback.error();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (callback != null) callback.error();
                    }
                    // The raw response body is logged after the callback has run, for both
                    // outcomes.
                    Log.e("123:", "onResponse1: " + result);
                } else {
                    Log.e("123:", "onResponse2: " + response.toString());
                    if (callback != null) callback.error();
                }
            }

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                if (callback != null) callback.error();
            }
        });
    }
}
