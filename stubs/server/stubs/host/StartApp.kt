// Start command of the README, replaces a device: Robolectric hosts the app. It starts the local
// stand-in servers, lets Robolectric create MainApplication as Android does at process start,
// launches the launcher activity from the launcher intent, accepts consent in the agreement
// dialog, lets the splash time pass and prints what the home screen shows. Not a test (its name
// does not end in Test): run it with
//   mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package stubs.host

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bs.camera.fudge.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.LocalServers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        println("stand-in servers on ${LocalServers.start()}")
        val app = RuntimeEnvironment.getApplication()
        println("application: ${app.javaClass.name}")

        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var activity = launch(launcher)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { dialog ->
            println("consent dialog: ${dialog.findViewById<TextView>(R.id.tv_agreement_title).text}")
            dialog.findViewById<View>(R.id.tv_agree).performClick()
            println("consent: agreed")
        }
        // the splash opens the next screen after its timer; follow each started screen
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500))
            val next = shadowOf(activity).nextStartedActivity ?: break
            activity = launch(next)
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        println("screen: ${activity.javaClass.name}")
        (activity as? FragmentActivity)?.supportFragmentManager?.fragments?.forEach {
            println("fragment: ${it.javaClass.name}")
        }
        print(activity.window.decorView.findViewById(android.R.id.content), "")
    }

    private fun launch(intent: Intent): Activity {
        println("start: ${intent.component?.className}")
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Prints each visible view with its id; texts in quotes. */
    private fun print(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        val shown = id != null || text.isNotEmpty()
        if (shown) println("$indent${view.javaClass.simpleName}${id?.let { " #$it" } ?: ""}$text")
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), if (shown) "$indent  " else indent)
    }
}
