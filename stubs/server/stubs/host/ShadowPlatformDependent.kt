// Host side of Robolectric, replaces nothing of the app: RxJava 1 asks the JVM's system class
// loader for android.os.Build$VERSION to learn the Android version. Under Robolectric that class
// there is the plain android-all one, whose initialiser fails outside the sandbox (an Error that
// RxJava does not catch), so the first scheduler (throttleFirst of every click) would throw. This
// shadow answers with the sandbox's Build.VERSION.SDK_INT, as on a device.
package stubs.host

import android.os.Build
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(className = "rx.internal.util.PlatformDependent", isInAndroidSdk = false)
class ShadowPlatformDependent {
    companion object {
        @JvmStatic
        @Implementation
        fun resolveAndroidApiVersion(): Int = Build.VERSION.SDK_INT
    }
}
