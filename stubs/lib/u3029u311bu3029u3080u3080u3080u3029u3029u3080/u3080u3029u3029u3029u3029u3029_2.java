// Stand-in for the HTTP call that app.media.model.ItemChildClickListener names under this
// identifier; it queues OkHttp's call and hands its answer to the callback.
package u3029u311bu3029u3080u3080u3080u3029u3029u3080;

import java.io.IOException;

public class u3080u3029u3029u3029u3029u3029_2 {
    final okhttp3.Call call;

    u3080u3029u3029u3029u3029u3029_2(okhttp3.Call call) {
        this.call = call;
    }

    public void 〩ㄛㄛむㄛ〩(final u3029u311bu3080u3080u3080u311b_2 callback) {
        final u3080u3029u3029u3029u3029u3029_2 self = this;
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(okhttp3.Call c, okhttp3.Response response) throws IOException {
                try {
                    callback.むㄛ〩ㄛむㄛㄛㄛㄛㄛ(self, new u311bu3080u311bu3080(response));
                } finally {
                    response.close();
                }
            }

            @Override
            public void onFailure(okhttp3.Call c, IOException e) {
                callback.ㄛㄛㄛ〩ㄛ(self, e);
            }
        });
    }
}
