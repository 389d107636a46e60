// Stand-in for the form body that app.media.model.ItemChildClickListener names under this
// identifier; OkHttp's form builder encodes the fields in the order they are added.
package u3029u311bu3029u3080u3080u3080u3029u3029u3080;

public class u311bu3080u3029u311bu3029u311bu3080 extends u311bu3080u311bu3080u3029u311bu311bu3080 {

    u311bu3080u3029u311bu3029u311bu3080(okhttp3.FormBody body) {
        super(body);
    }

    public static class u3080u311bu3029u311bu3080u311bu311bu311bu311bu311b {
        private final okhttp3.FormBody.Builder builder = new okhttp3.FormBody.Builder();

        public u3080u311bu3029u311bu3080u311bu311bu311bu311bu311b むㄛ〩ㄛむㄛㄛㄛㄛㄛ(String name, String value) {
            builder.add(name, value);
            return this;
        }

        public u311bu3080u3029u311bu3029u311bu3080 ㄛ〩ㄛむ〩むㄛ〩むむ() {
            return new u311bu3080u3029u311bu3029u311bu3080(builder.build());
        }
    }
}
