/*
 * Shows a centered, content-sized loading view in a dialog that neither back press nor an outside
 * touch can close. A null context throws at construction through the !!.
 */
package app.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import com.bs.camera.fudge.R

/**
 * 仅显示 loading 界面
 */
class LoadingDialog(context: Context?) : Dialog(context!!, R.style.LoadingDialogStyle) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_loading)
        setCanceledOnTouchOutside(false)
        this.setCancelable(false)
        val lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Empty hook, called only after the window attributes are set.
        onWindowReady()
    }

    /**
     * 当Dialog创建完成后可进行Dialog窗口相关属性设置
     */
    fun onWindowReady() {}
}
