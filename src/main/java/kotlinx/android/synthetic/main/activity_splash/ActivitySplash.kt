// Serves the synthetic-view import of layout activity_splash (the kotlin-android-extensions
// plugin cannot run under kotlin-maven-plugin).
package kotlinx.android.synthetic.main.activity_splash

import android.app.Activity
import com.airbnb.lottie.LottieAnimationView
import com.bs.camera.fudge.R

val Activity.sp_progress: LottieAnimationView get() = findViewById(R.id.sp_progress)
