/*
 * Shown after a permission is refused, this dialog names the permission that cannot be used
 * (camera, storage or location, chosen by type). It also spells out the settings path that enables
 * it, with the app name inserted. One button opens the system app-details screen for this package.
 * The other notifies the optional CancelListener. Both paths then dismiss the dialog. initViews
 * and the settings action both cast the constructor context to Activity, so it must be one.
 */
package app.dialog.logout

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.util.ext.setupView
import com.bs.camera.fudge.R

class PermissionRationaleDialog(context: Context, val type: Int) : BaseDialog(context) {

    interface CancelListener {
        fun cancel()
    }

    /**
     * This is public and settable. When it is null, the cancel path only dismisses and notifies no
     * one.
     */
    var cancelListener: CancelListener? = null

    override fun getLayoutId() = R.layout.dialog_permission_tip

    private val context: Context? = context

    private fun onCancelClick(view: View) {
        cancelListener?.cancel()
        dismiss()
    }

    private fun onSettingClick(view: View) {
        // The package URI is built from the Activity's package name, so system settings open on
        // this app's own details page. Starting that Activity comes before dismiss.
        val localIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        localIntent.data = Uri.fromParts("package", (context as Activity).packageName, null)
        (context as Activity).startActivity(localIntent)
        dismiss()
    }

    override fun enterAnimator(): Nothing? = null

    override fun widthRatio(): Float = 0.8f

    override fun exitAnimator(): Nothing? = null

    @SuppressLint("SetTextI18n")
    override fun initViews() {
        val context = context as Activity
        context.setupView(findViewById<FrameLayout>(R.id.fl_container), 1)
        // Any type outside 1 to 3 leaves the title and content as the layout defines them. Each
        // path string is the fixed fragments joined around the app_name resource.
        when (type) {
            1 -> {
                findViewById<TextView>(R.id.permission_tip_wm_title).text = "无法使用相机"
                findViewById<TextView>(R.id.permission_tip_wm_content).text =
                    "在【设置】>【应用程序】>【" + this.context?.resources?.getString(com.umeng.umzid.R.string.app_name) + "】>【权限】>【相机】中启用照相机"
            }

            2 -> {
                findViewById<TextView>(R.id.permission_tip_wm_title).text = "无法使用存储权限"
                findViewById<TextView>(R.id.permission_tip_wm_content).text =
                    "在【设置】>【应用程序】>【" + this.context?.resources?.getString(com.umeng.umzid.R.string.app_name) + "】>【权限】>【存储】中启用照片存储权限"
            }

            3 -> {
                findViewById<TextView>(R.id.permission_tip_wm_title).text = "无法使用定位权限"
                findViewById<TextView>(R.id.permission_tip_wm_content).text =
                    "在【设置】>【应用程序】>【" + this.context?.resources?.getString(com.umeng.umzid.R.string.app_name) + "】>【权限】>【定位】中启用定位权限"
            }
        }


        // Tapping bt_cancle opens the app settings page. Tapping bt_quit runs the cancel callback.
        findViewById<TextView>(R.id.bt_cancle).setOnClickListener {
            onSettingClick(it)
        }
        findViewById<TextView>(R.id.bt_quit).setOnClickListener {
            onCancelClick(it)
        }

    }

}
