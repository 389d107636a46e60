// Stand-in for the kotlin-android-extensions views of layout activity_picture_select.
package kotlinx.android.synthetic.main.activity_picture_select

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bs.camera.fudge.R

/**
 * Each read repeats the lookup, and a layout without the id throws. iv_close uses the same id as
 * its namesake for activity_camera_picture.
 */
val Activity.rv: RecyclerView get() = findViewById(R.id.rv)
val Activity.iv_close: View get() = findViewById(R.id.iv_close)
val Activity.tv_sure: TextView get() = findViewById(R.id.tv_sure)
