// Stand-in for the kotlin-android-extensions views of layout dialog_dustbin_edit.
package kotlinx.android.synthetic.main.dialog_dustbin_edit

import android.app.Dialog
import android.widget.EditText
import android.widget.TextView
import com.bs.camera.fudge.R

/**
 * These search the dialog's own window, so they find the views only after its content view is set
 * and throw NullPointerException before that.
 */
val Dialog.edt_content: EditText get() = findViewById(R.id.edt_content)
val Dialog.tv_count: TextView get() = findViewById(R.id.tv_count)
val Dialog.tv_cancel: TextView get() = findViewById(R.id.tv_cancel)
val Dialog.tv_sure: TextView get() = findViewById(R.id.tv_sure)
