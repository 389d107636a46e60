// Stand-in for the runtime-permission requester the app ships in obfuscated form (not served):
// the members app/util/ext/DialogHelper.kt calls, handing the request to Android's own
// requestPermissions through the activity's ActivityResultRegistry.
package u3029u311bu3080u3080u3080u311b.u3029u311bu3029u3080u3080u3080u3029u3029u3080.u3080u311bu3029u311bu3080u311bu311bu311bu311bu311b

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import java.util.concurrent.atomic.AtomicInteger

class u311bu311bu311bu3029u311b(private val activity: FragmentActivity) {

    /** The result handed to the callback: [name] lists the permissions, the flag is true when all were granted. */
    class Result(val name: String, val `ㄛㄛㄛ〩ㄛ`: Boolean)

    private var permissions: Array<out String> = emptyArray()

    fun `〩ㄛㄛむㄛ〩`(vararg permissions: String): u311bu311bu311bu3029u311b {
        this.permissions = permissions
        return this
    }

    /** Asks for the permissions and calls [callback] once with the combined result. */
    fun `ㄛむ〩む`(callback: (Result) -> Unit) {
        val perms = permissions
        lateinit var launcher: ActivityResultLauncher<Array<String>>
        launcher = activity.activityResultRegistry.register(
            "permission_request#" + requests.incrementAndGet(),
            ActivityResultContracts.RequestMultiplePermissions()
        ) { grants ->
            launcher.unregister()
            callback(Result(perms.joinToString(), perms.all { grants[it] == true }))
        }
        launcher.launch(arrayOf(*perms))
    }

    private companion object {
        val requests = AtomicInteger()
    }
}
