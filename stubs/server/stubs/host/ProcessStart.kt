// Host side of Robolectric, replaces nothing of the app: on a device each start of the app is a
// new process, under Robolectric every test creates MainApplication again in the same JVM. Before
// each Application is created, this clears what a new process would not hold: Koin's global
// context (else startKoin throws), the app's static preference caches (else they keep the
// previous test's SharedPreferences), Lottie's composition cache (a load the previous test left
// unfinished would never answer again) and FileProvider's roots (else they keep the previous
// test's folders).
package stubs.host

import app.core.util.ActivityStackManager
import app.core.util.CacheStore
import app.core.util.SpUtils
import androidx.core.content.FileProvider
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.model.LottieCompositionCache
import org.koin.core.context.stopKoin
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import org.robolectric.util.ReflectionHelpers

class ProcessStart : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        stopKoin()
        CacheStore.instance = null
        SpUtils.instances.clear()
        ActivityStackManager.getInstance().activities.clear()
        ReflectionHelpers.getStaticField<MutableMap<*, *>>(LottieCompositionFactory::class.java, "taskCache").clear()
        LottieCompositionCache.getInstance().clear()
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }
}
