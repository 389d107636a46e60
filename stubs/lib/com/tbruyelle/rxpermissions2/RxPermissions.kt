// Stand-in for RxPermissions (com.github.tbruyelle:rxpermissions is not served): the members
// app/util/ext/DialogHelper.kt calls, handing the request to Android's own requestPermissions
// through the activity's ActivityResultRegistry.
package com.tbruyelle.rxpermissions2

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable
import java.util.concurrent.atomic.AtomicInteger

/** The combined result: [name] lists the permissions, [granted] is true when all were granted. */
class Permission(@JvmField val name: String, @JvmField val granted: Boolean)

class RxPermissions(private val activity: FragmentActivity) {

    /** Asks for the permissions and emits one combined [Permission]. */
    fun requestEachCombined(vararg permissions: String): Observable<Permission> = Observable.create { emitter ->
        lateinit var launcher: ActivityResultLauncher<Array<String>>
        launcher = activity.activityResultRegistry.register(
            "permission_request#" + requests.incrementAndGet(),
            ActivityResultContracts.RequestMultiplePermissions()
        ) { grants ->
            launcher.unregister()
            emitter.onNext(Permission(permissions.joinToString(), permissions.all { grants[it] == true }))
            emitter.onComplete()
        }
        launcher.launch(arrayOf(*permissions))
    }

    private companion object {
        val requests = AtomicInteger()
    }
}
