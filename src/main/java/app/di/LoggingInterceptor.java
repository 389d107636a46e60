/*
 * Intercepts each OkHttp call and applies the stored header map to the request through
 * HeaderUtils. It prints the original URL, forwards the rewritten request, and reads the whole
 * response body into a string. It checks that the string parses as JSON and returns a copy of the
 * response that carries the string as a new body.
 */
package app.di;

import android.os.Build;

import androidx.annotation.RequiresApi;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class LoggingInterceptor implements Interceptor {


    /**
     * Headers applied to every request; a null or empty map leaves the request's headers as they
     * are.
     */
    public Map<String,Object>  headers=null;

    public LoggingInterceptor(Map<String,Object> headers) {
        this.headers=headers;
    }



    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        request = HeaderUtils.toRequestBuilder(request,headers).build();
        System.out.println("=== "+chain.request().url());

        Response response = chain.proceed(request);
        String output = "";
        if(response!=null){
            ResponseBody body = response.body();
            if(body!=null){
                // string() reads and closes the body, so a new body built from output has to be
                // attached before the response is returned.
                output = body.string();
                // Only checks that the body parses as JSON; a failure is printed and ignored
                try {
                    new JSONObject(output);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
        // 响应重新构建
        Response.Builder builder = response.newBuilder();
        // With a null media type, the new body has no content type and the string is encoded as
        // UTF-8.
        builder.body(ResponseBody.create(null, output));
        return builder.build();
    }
}
