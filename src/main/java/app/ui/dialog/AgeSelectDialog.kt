/*
 * Lets the user pick an age on a wheel inside a dialog and reports it on confirm. The wheel's
 * selection callback keeps selectedAge current. The confirm button hands that value to the
 * listener and then dismisses, while cancel only dismisses.
 */
package app.ui.dialog

import android.content.Context
import android.widget.TextView
import app.dialog.logout.BaseDialog
import com.base.home.ui.widget.WheelView
import com.bs.camera.fudge.R

class AgeSelectDialog(context: Context) : BaseDialog(context) {

    /**
     * Wheel entries as text. Each picked entry is parsed back with toInt, so every entry must be
     * digits.
     */
    private var ages: List<String> = listOf("5", "70")
    /**
     * Reported if the user confirms without turning the wheel; 5 matches the first entry.
     */
    private var selectedAge : Int = 5

    fun setSelectedIndex(age: Int) {
        findViewById<WheelView>(R.id.scroll_age_select_age).setSelection(age)
    }

    interface AgeSelectListener {
        fun onAgeSelected(age : Int)
    }

    private var listener: AgeSelectListener? = null

    fun setListener(listener: AgeSelectListener?) {
        this.listener = listener
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_age_select
    }

    override fun initViews() {
        findViewById<WheelView>(R.id.scroll_age_select_age).setItems(ages)
        findViewById<WheelView>(R.id.scroll_age_select_age).onWheelViewListener = object : WheelView.OnWheelViewListener {
            override fun onItemSelected(position: Int, item: String) {
                // A non-numeric entry would throw NumberFormatException here.
                selectedAge = item.toInt()
            }
        }
        findViewById<TextView>(R.id.tv_age_select_sure).setOnClickListener {
            // With no listener set, confirm just closes the dialog.
            listener?.onAgeSelected(selectedAge) // 其他地方监听
            dismiss()
        }
        findViewById<TextView>(R.id.tv_age_select_cancel).setOnClickListener {
            dismiss()
        }

    }

    override fun enterAnimator(): Nothing? {
        return null
    }

    override fun exitAnimator(): Nothing? {
        return null
    }

    override fun widthRatio(): Float {
        return 0.8f
    }
}
