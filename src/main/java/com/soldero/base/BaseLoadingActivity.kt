/*
 * Base for activities that also own a progress dialog. onCreate keeps BaseActivity's order, except
 * that the theme comes from ThemeHelper and the status bar setup differs. onDestroy removes the
 * activity from ActivityStackManager. showLoading reuses loadingDialog, or creates one with
 * ProgressDialogFragment.newInstance, and shows it with the given string resource. hideLoading
 * dismisses the dialog and drops the reference, so the next showLoading builds a new one.
 */
package com.soldero.base

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import app.core.util.ActivityStackManager
import app.util.ext.ThemeHelper
import com.gyf.immersionbar.ImmersionBar
import com.ui.dialog.ProgressDialogFragment

/**
 * BaseLoadingActivity 带加载弹窗的 Activity 基类。
 *
 */
abstract class BaseLoadingActivity : AppCompatActivity() {
    /**
     * This is null before the first showLoading and again after each hideLoading.
     */
    var loadingDialog: ProgressDialogFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // As in BaseActivity, the theme must precede super.onCreate and setContentView. Here the
        // theme comes from ThemeHelper.
        setTheme(ThemeHelper.themeRes)
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())

        // 强制竖屏
        try {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: Exception) {
            // 设置方向失败时忽略
        }
        ActivityStackManager.getInstance().push(this)
        // This differs from BaseActivity.setupStatusBar: it only turns on dark status-bar font and
        // sets no status-bar color.
        setupStatusBarLight()
        initPage(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityStackManager.getInstance().finishActivity(this)
    }

    fun showLoading(@StringRes messageRes: Int) {
        if (loadingDialog != null) {
            loadingDialog?.show(supportFragmentManager, messageRes, false)
        } else {
            loadingDialog = ProgressDialogFragment.newInstance()
            loadingDialog?.show(supportFragmentManager, messageRes, false)
        }
    }

    fun hideLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    open fun setupStatusBarLight() {
        ImmersionBar.with(this).statusBarDarkFont(true).init()
    }

    /**
     * 初始化页面
     *
     * 调用顺序：initViews -> initData
     * 子类通常不需要重写此方法，除非有特殊的初始化需求
     */
    open fun initPage(savedInstanceState: Bundle?) {
        initViews(savedInstanceState)
        initData()
    }

    /**
     * 初始化视图
     *
     *
     * @param savedInstanceState 如果 Activity 正在被重新创建，这里保存了之前的状态
     */
    abstract fun initViews(savedInstanceState: Bundle?)

    /**
     * 获取布局资源 ID
     */
    abstract fun getLayoutId(): Int


    /**
     * 初始化数据
     */
    abstract fun initData()
}
