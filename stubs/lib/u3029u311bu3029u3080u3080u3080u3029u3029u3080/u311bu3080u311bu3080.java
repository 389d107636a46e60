// Stand-in for the HTTP response that app.media.model.ItemChildClickListener names under this
// identifier; it reads OkHttp's response.
package u3029u311bu3029u3080u3080u3080u3029u3029u3080;

public class u311bu3080u311bu3080 {
    private final okhttp3.Response response;

    u311bu3080u311bu3080(okhttp3.Response response) {
        this.response = response;
    }

    public boolean 〩む〩〩ㄛ() {
        return response.isSuccessful();
    }

    public okhttp3.ResponseBody むㄛ〩ㄛむㄛㄛㄛㄛㄛ() {
        return response.body();
    }

    @Override
    public String toString() {
        return response.toString();
    }
}
