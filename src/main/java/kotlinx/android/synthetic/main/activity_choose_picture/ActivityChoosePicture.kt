// Stand-in for the kotlin-android-extensions views of layout activity_choose_picture.
package kotlinx.android.synthetic.main.activity_choose_picture

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bs.camera.fudge.R

/**
 * Every getter searches the view tree again on each read, so a caller that uses one view often can
 * keep it in a local; a missing id throws NullPointerException.
 */
val Activity.choose_picture_rl: View get() = findViewById(R.id.choose_picture_rl)
val Activity.choose_picture_recycler_list: RecyclerView get() = findViewById(R.id.choose_picture_recycler_list)
val Activity.choose_picture_recycler_checked: RecyclerView get() = findViewById(R.id.choose_picture_recycler_checked)
val Activity.choose_picture_close: View get() = findViewById(R.id.choose_picture_close)
val Activity.choose_picture_start_puzzle: View get() = findViewById(R.id.choose_picture_start_puzzle)
/**
 * It is typed as TextView so callers can set the count text; the cast is checked on each read.
 */
val Activity.choose_picture_selected_quantity: TextView get() = findViewById(R.id.choose_picture_selected_quantity)
