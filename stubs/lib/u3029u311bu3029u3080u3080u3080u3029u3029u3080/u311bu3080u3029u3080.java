// Stand-in for the HTTP request that app.media.model.ItemChildClickListener names under this
// identifier; its builder fills OkHttp's request builder.
package u3029u311bu3029u3080u3080u3080u3029u3029u3080;

public class u311bu3080u3029u3080 {
    final okhttp3.Request request;

    u311bu3080u3029u3080(okhttp3.Request request) {
        this.request = request;
    }

    public static class u3080u311bu3029u311bu3080u311bu311bu311bu311bu311b {
        private final okhttp3.Request.Builder builder = new okhttp3.Request.Builder();

        public u3080u311bu3029u311bu3080u311bu311bu311bu311bu311b むむむむ(String url) {
            builder.url(url);
            return this;
        }

        public u3080u311bu3029u311bu3080u311bu311bu311bu311bu311b むㄛ〩ㄛむㄛㄛㄛㄛㄛ(String name, String value) {
            builder.addHeader(name, value);
            return this;
        }

        public u3080u311bu3029u311bu3080u311bu311bu311bu311bu311b 〩ㄛむむむㄛ(u311bu3080u311bu3080u3029u311bu311bu3080 body) {
            builder.post(body.body);
            return this;
        }

        public u311bu3080u3029u3080 ㄛㄛㄛ〩ㄛ() {
            return new u311bu3080u3029u3080(builder.build());
        }
    }
}
