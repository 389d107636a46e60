// Stand-in for the media type that app.media.model.ItemChildClickListener names under this
// identifier; OkHttp parses it.
package u3029u311bu3029u3080u3080u3080u3029u3029u3080;

public class u311bu3029u3080u311bu3029u3029u311b {
    final okhttp3.MediaType mediaType;

    private u311bu3029u3080u311bu3029u3029u311b(okhttp3.MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public static u311bu3029u3080u311bu3029u3029u311b 〩ㄛむむむㄛ(String value) {
        return new u311bu3029u3080u311bu3029u3029u311b(okhttp3.MediaType.parse(value));
    }
}
