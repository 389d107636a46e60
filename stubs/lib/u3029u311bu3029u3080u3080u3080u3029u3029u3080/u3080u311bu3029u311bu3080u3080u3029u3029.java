// Stand-in for the HTTP client that app.media.model.ItemChildClickListener names under this
// identifier; it hands each request to OkHttp.
package u3029u311bu3029u3080u3080u3080u3029u3029u3080;

public class u3080u311bu3029u311bu3080u3080u3029u3029 {
    private final okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();

    public u3080u3029u3029u3029u3029u3029_2 ㄛㄛㄛ〩ㄛ(u311bu3080u3029u3080 request) {
        return new u3080u3029u3029u3029u3029u3029_2(client.newCall(request.request));
    }
}
