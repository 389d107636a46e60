/*
 * Base for activities that fixes the order of setup in onCreate: theme, super.onCreate, the layout
 * from getLayoutId, portrait lock, push onto ActivityStackManager, then the ImmersionBar status
 * bar, then initPage, which runs initViews before initData. onDestroy passes the activity to
 * ActivityStackManager.finishActivity, pairing with the push. Subclasses override setupStatusBar
 * or initPage to change those steps.
 */
package com.soldero.base

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.core.util.ActivityStackManager
import com.bs.camera.fudge.R
import com.gyf.immersionbar.ImmersionBar

/**
 * BaseActivity 所有 Activity 的基类。
 *
 */
abstract class BaseActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        // setTheme comes before super.onCreate so that the views inflated by setContentView use
        // this theme.
        setTheme(getThemeRes())
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())

        // 强制竖屏
        try {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: Exception) {
            // 设置方向失败时忽略
        }

        ActivityStackManager.getInstance().push(this)

        setupStatusBar()

        initPage(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityStackManager.getInstance().finishActivity(this)
    }


    open fun setupStatusBar() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true) // 默认深色字体
            .statusBarColor(R.color.status_bar)
            .init()
    }


    open fun initPage(savedInstanceState: Bundle?) {
        initViews(savedInstanceState)
        initData()
    }


    /**
     * 初始化视图
     */
    abstract fun initViews(savedInstanceState: Bundle?)


    abstract fun getLayoutId(): Int


    fun getThemeRes(): Int {
        return R.style.AppTheme
    }

    /**
     * 初始化数据
     */
    abstract fun initData()
}
