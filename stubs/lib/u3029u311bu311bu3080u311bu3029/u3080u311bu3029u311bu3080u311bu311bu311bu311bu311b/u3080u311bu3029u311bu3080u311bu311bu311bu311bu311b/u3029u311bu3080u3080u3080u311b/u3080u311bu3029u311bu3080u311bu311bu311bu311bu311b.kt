// Stand-in for the activity starter the app ships in obfuscated form (not served): the one member
// app/util/ext/DialogHelper.kt calls, starting the activity with each pair as an extra.
package u3029u311bu311bu3080u311bu3029.u3080u311bu3029u311bu3080u311bu311bu311bu311bu311b.u3080u311bu3029u311bu3080u311bu311bu311bu311bu311b.u3029u311bu3080u3080u3080u311b

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.core.os.bundleOf

object u3080u311bu3029u311bu3080u311bu311bu311bu311bu311b {
    @JvmStatic
    fun `ㄛ〩ㄛむ`(context: Context, activity: Class<out Activity>, params: Array<out Pair<String, Any?>>) {
        context.startActivity(Intent(context, activity).putExtras(bundleOf(*params)))
    }
}
