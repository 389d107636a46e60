// Stand-in for the kotlin-android-extensions views of layout fragment_notebook.
package kotlinx.android.synthetic.main.fragment_notebook

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bs.camera.fudge.R

/**
 * Each property looks its view up again on every read through requireView(), and nothing is
 * cached. So it may only be read while the fragment has a view; outside that window requireView()
 * throws IllegalStateException. findViewById takes its type from the declared property type, so a
 * mismatch with the layout's real view class shows up as a cast failure at the read.
 */
val Fragment.rl_notebook_top: RelativeLayout get() = requireView().findViewById(R.id.rl_notebook_top)
val Fragment.iv_notebook_add: ImageView get() = requireView().findViewById(R.id.iv_notebook_add)
/**
 * Declared as TextView, so the layout view with this id must be a TextView or a subclass, or every
 * read fails with a cast error.
 */
val Fragment.iv_notebook_edit: TextView get() = requireView().findViewById(R.id.iv_notebook_edit)
val Fragment.ly_edit_funciton: LinearLayout get() = requireView().findViewById(R.id.ly_edit_funciton)
val Fragment.tv_delete: TextView get() = requireView().findViewById(R.id.tv_delete)
val Fragment.recycler_notebook: RecyclerView get() = requireView().findViewById(R.id.recycler_notebook)
val Fragment.iv_all_selector: ImageView get() = requireView().findViewById(R.id.iv_all_selector)
val Fragment.tv_selector_number: TextView get() = requireView().findViewById(R.id.tv_selector_number)
val Fragment.fl_container: FrameLayout get() = requireView().findViewById(R.id.fl_container)
