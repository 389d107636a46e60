// Stand-in for the kotlin-android-extensions views of layout activity_camera_picture.
package kotlinx.android.synthetic.main.activity_camera_picture

import android.app.Activity
import android.view.View
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import com.bs.camera.fudge.R

/**
 * Each getter repeats the findViewById lookup on every read and throws NullPointerException when
 * the activity's layout lacks the id.
 */
val Activity.iv_composition: LottieAnimationView get() = findViewById(R.id.iv_composition)
val Activity.tv_composition_tip: View get() = findViewById(R.id.tv_composition_tip)
val Activity.ly_title_top: View get() = findViewById(R.id.ly_title_top)
val Activity.iv_picture: ImageView get() = findViewById(R.id.iv_picture)
val Activity.ll_bg: View get() = findViewById(R.id.ll_bg)
val Activity.ly_view_unlock_video: View get() = findViewById(R.id.ly_view_unlock_video)
/**
 * This has the same name and id as iv_close for activity_picture_select, so the import only
 * decides which getter name is in scope.
 */
val Activity.iv_close: View get() = findViewById(R.id.iv_close)
