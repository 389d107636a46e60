/*
 * Builds explicit intents for a few activities and starts them from the given context. The web and
 * agreement screens get url and title extras under fixed string keys, which the target activities
 * must read by the same names.
 */
package app.ui.launch

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.core.os.bundleOf
import com.braratra.ui.AgreementActivity
import com.braratra.ui.PayWebActivity

/**
 * activity启动器
 */
object ActivityLauncher {

    fun openWebPage(
        context: Context?,
        url: String?, title: String?
    ) {
        // A null context throws NullPointerException here, before any intent is built.
        val intent = Intent(context!!, PayWebActivity::class.java)
        intent.putExtra("url", url)
        intent.putExtra("title", title)
        context.startActivity(intent)
    }

    fun openAgreement(
        context: Context,
        url: String?, title: String?,
        type: Int = 0
    ) {
        val intent = Intent(context, AgreementActivity::class.java)
        intent.putExtra("url", url)
        intent.putExtra("title", title)
        // Callers that omit type send 0.
        intent.putExtra("type", type)
        context.startActivity(intent)
    }

    /** Starts [cls] with each pair of [params] as an extra under its key. */
    fun start(context: Context, cls: Class<out Activity>, params: Array<out Pair<String, Any?>>) {
        // bundleOf rejects value types a Bundle can't hold with IllegalArgumentException, and a
        // repeated key keeps the later value.
        context.startActivity(Intent(context, cls).putExtras(bundleOf(*params)))
    }
}
