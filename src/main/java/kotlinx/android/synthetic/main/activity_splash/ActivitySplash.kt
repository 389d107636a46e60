// Stand-in for the kotlin-android-extensions views of layout activity_splash.
package kotlinx.android.synthetic.main.activity_splash

import android.app.Activity
import com.airbnb.lottie.LottieAnimationView
import com.bs.camera.fudge.R

val Activity.sp_progress: LottieAnimationView get() = findViewById(R.id.sp_progress)
