/*
 * Helpers for Activities and Views that handle login gating, phone number checks, colors, runtime
 * permissions and settings stored in MMKV. checkLogin reads the is_login flag through isLoggedIn,
 * then either runs the callback or opens LoginActivity. checkPermission runs its callback at once
 * when access is already held. Otherwise it shows PermissionDialog and asks the system only after
 * the user confirms: through RxPermissions, or, for request code 2 on Android 11 and later,
 * through the all-files-access settings screen. Permission checks always use the application
 * context, not the calling activity.
 */
package app.util.ext

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.annotation.AttrRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import app.core.util.MmkvUtils
import app.core.util.ToastUtils
import app.dialog.logout.PermissionDialog
import app.dialog.logout.PermissionRationaleDialog
import com.app.ui.auth.LoginActivity
import com.camera.app.MainApplication
import com.tbruyelle.rxpermissions2.RxPermissions
import java.util.regex.Pattern
import org.jetbrains.anko.startActivity

private val storagePermissions = arrayOf(
    Manifest.permission.WRITE_EXTERNAL_STORAGE,
    Manifest.permission.READ_EXTERNAL_STORAGE,
)
private val cameraPermissions = arrayOf(
    Manifest.permission.CAMERA
)
private val REQUEST_CODE = 1111
private val handlers = listOf<Handler>(
    Handler(Looper.getMainLooper()),
    Handler(Looper.getMainLooper()),
    Handler(Looper.getMainLooper()),
    Handler(Looper.getMainLooper())
)

inline fun <T : View> T.setClickListener(crossinline block: (T) -> Unit) {
    setOnClickListener {
        block(it as T)
    }
}

/**
 * Accepts exactly 11 digits that start with 1 followed by a digit from 3 to 9, so 13812345678
 * passes and 12812345678 fails. A null input makes matcher throw, and the catch returns false.
 */
fun isValidPhone(phone: String?): Boolean {
    return try {
        val pattern = Pattern.compile("^1[3-9]\\d{9}$")
        pattern.matcher(phone).matches()
    } catch (e: Exception) {
        false
    }
}

/**
 * 隐藏手机号中间四位
 */
fun maskPhoneNumber(phoneNumber: String): String {
    // Keeps the first three characters and everything from index 7, so 13812345678 becomes
    // 138****5678. Any input shorter than 7 characters throws and yields an empty string.
    return try {
        val middle = phoneNumber.substring(3, 7)
        val masked = middle.replace(middle, "****")
        val start = phoneNumber.substring(0, 3)
        val end = phoneNumber.substring(7)
        start + masked + end
    } catch (e: Exception) {
        ""
    }
}

fun Activity.runCallback(
    block: (() -> Unit)?
) {
    block?.invoke()
}

/**
 * 检查用户登录状态
 * @param block 如果登录成功，执行的代码块
 */
fun FragmentActivity.checkLogin(
    block: (() -> Unit)?
) =
    if (isLoggedIn()) {
        // The if expression is the function result: true after the block runs, even when the block
        // is null, and false after LoginActivity starts.
        block?.invoke()
        true
    } else {
        goToLogin(this)
        false
    }

fun Activity.runOnStorage(
    block: (() -> Unit)?
) {
    block?.invoke()
}

fun Activity.callIfNotNull(block: (() -> Unit)?) {
    block?.invoke()
}

fun isLoggedIn(): Boolean = MmkvUtils.getBoolean("is_login")

fun saveNotebookId(id: Int) = MmkvUtils.put("notebook_id", id)

fun getNotebookId(): Int = MmkvUtils.getInt("notebook_id")

fun getRequestCode(): Int = REQUEST_CODE

fun View.getColorRes(resId: Int) = context.getColorCompat(resId)

fun Context.getColorCompat(colorRes: Int): Int {
    return ContextCompat.getColor(this, colorRes)
}

/**
 * Combines the results with &&, so it returns true only when every permission is granted, and also
 * true for an empty list. After the first failure, short-circuiting skips the remaining checks.
 */
fun hasPermissions(vararg permissions: String): Boolean {
    var hasPermission = true
    for (s in permissions) {
        hasPermission = hasPermission && isPermissionGranted(s)
    }
    return hasPermission
}

fun isPermissionGranted(s: String): Boolean {
    // Below Android 6.0, permissions are granted at install time, so this reports granted without
    // checking.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        return true

    return ContextCompat.checkSelfPermission(
        MainApplication.appContext,
        s
    ) == PackageManager.PERMISSION_GRANTED
}

/**
 * Returns the shared array itself, so a caller that writes into it changes what later callers
 * receive.
 */
fun getStoragePermissions(): Array<String> = storagePermissions

fun getCameraPermissions(): Array<String> = cameraPermissions

fun TypedValue.resolveResId(@AttrRes attr: Int, theme: Resources.Theme) =
    run {
        // Overwrites this TypedValue with the resolved attribute, following references, and then
        // reads its resourceId.
        theme.resolveAttribute(attr, this, true)
        resourceId
    }

@Suppress("DEPRECATION")
fun isServiceRunning(context: Context, serviceClass: Class<*>): Boolean =
    run {
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).run {
            // Matches on the fully qualified class name. On newer Android versions,
            // getRunningServices lists only the caller's own services.
            for (info in getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.name == info.service.className) return true
            }
            return false
        }
    }

fun goToLogin(context: FragmentActivity) {
    context.startActivity<LoginActivity>()
}

fun checkStorageAccess(
    block: (() -> Unit)?
) {
    // Before Android 11 access is assumed. From Android 11 the user must grant all-files access,
    // otherwise a toast says file permission cannot be used.
    val canAccess =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Environment.isExternalStorageManager()
        } else {
            true
        }
    if (canAccess) block?.invoke()
    else {
        ToastUtils.showLong("无法使用文件权限")
    }
}

fun Activity.setupView(
    view: ViewGroup,
    count: Int = 0,
    block: (() -> Unit)? = null
) {
}

fun FragmentActivity.checkPermission(
    permissions: Array<String>,
    requestCode: Int,
    onGranted: (() -> Unit)?
) {
    // 存储权限在 Android 11 及以上需要所有文件访问权限
    if (requestCode == 2) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                // Confirming opens the all-files-access settings screen with request code 1111, so
                // the outcome comes back through the activity's result callback. onGranted is not
                // called on this path.
                val dialog = PermissionDialog(this, requestCode)
                dialog.setConfirmListener(object : PermissionDialog.OnConfirmListener() {
                    override fun onConfirm() {
                        val intent = Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
                        this@checkPermission.startActivityForResult(intent, getRequestCode())
                    }
                })
                dialog.show()
                return
            }
            // When all-files access is already granted, onGranted runs and the permissions array
            // is ignored. Below Android 11, request code 2 falls through to the normal check.
            onGranted?.invoke()
            return
        }
    }

    if (hasPermissions(*permissions)) {
        onGranted?.invoke()
    } else {
        val dialog = PermissionDialog(this, requestCode)
        dialog.setConfirmListener(object : PermissionDialog.OnConfirmListener() {
            override fun onConfirm() {
                // requestEachCombined emits one combined result, granted only if every permission
                // in the array was granted. Any denial shows the rationale dialog instead.
                RxPermissions(this@checkPermission)
                    .requestEachCombined(*permissions)
                    .subscribe { permission ->
                        if (permission.granted) {
                            onGranted?.invoke()
                        } else {
                            // 权限被拒绝时提示用户前往授权
                            PermissionRationaleDialog(
                                this@checkPermission,
                                requestCode
                            ).show()
                        }
                    }
            }
        })
        dialog.show()
    }
}
