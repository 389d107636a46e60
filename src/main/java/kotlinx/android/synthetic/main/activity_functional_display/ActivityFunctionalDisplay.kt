// Stand-in for the kotlin-android-extensions views of layout activity_functional_display.
package kotlinx.android.synthetic.main.activity_functional_display

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.bs.camera.fudge.R

/**
 * Each property is a fresh findViewById on the receiving activity, so it works only after
 * setContentView with a layout that has the id; otherwise reading it throws.
 */
val Activity.ll_functional_display_all: LinearLayout get() = findViewById(R.id.ll_functional_display_all)
val Activity.functional_display_title: TextView get() = findViewById(R.id.functional_display_title)
val Activity.functional_display_message: TextView get() = findViewById(R.id.functional_display_message)
/**
 * It is typed as the Lottie view so callers can start or change its animation without a cast.
 */
val Activity.lottie_functional_display: LottieAnimationView get() = findViewById(R.id.lottie_functional_display)
val Activity.functional_display_back: View get() = findViewById(R.id.functional_display_back)
val Activity.tv_functional_display_immediate_use: TextView get() = findViewById(R.id.tv_functional_display_immediate_use)
