// Stand-in for the request body that app.media.model.ItemChildClickListener names under this
// identifier; it carries OkHttp's body.
package u3029u311bu3029u3080u3080u3080u3029u3029u3080;

public class u311bu3080u311bu3080u3029u311bu311bu3080 {
    final okhttp3.RequestBody body;

    u311bu3080u311bu3080u3029u311bu311bu3080(okhttp3.RequestBody body) {
        this.body = body;
    }

    public static u311bu3080u311bu3080u3029u311bu311bu3080 む〩〩〩〩〩(u311bu3029u3080u311bu3029u3029u311b mediaType, byte[] content) {
        return new u311bu3080u311bu3080u3029u311bu311bu3080(
                okhttp3.RequestBody.Companion.create(content, mediaType == null ? null : mediaType.mediaType));
    }
}
