// Stand-in for the HTTP callback that app.media.model.ItemChildClickListener names under this
// identifier: an answer, or a transport failure.
package u3029u311bu3029u3080u3080u3080u3029u3029u3080;

import java.io.IOException;

public interface u3029u311bu3080u3080u3080u311b_2 {
    void むㄛ〩ㄛむㄛㄛㄛㄛㄛ(u3080u3029u3029u3029u3029u3029_2 call, u311bu3080u311bu3080 response) throws IOException;

    void ㄛㄛㄛ〩ㄛ(u3080u3029u3029u3029u3029u3029_2 call, IOException e);
}
