/*
 * Shows the about screen. BaseLoadingActivity inflates getLayoutId, then initViews wires the back
 * icon to finish() and initData passes the top bar to StatusBarHelper, sets the title and shows
 * the version.
 */
package com.camera.main.setting

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bs.camera.fudge.R
import com.soldero.base.BaseLoadingActivity
import app.core.util.AppUtils
import app.core.util.StatusBarHelper

class AboutActivity : BaseLoadingActivity() {


    override fun initViews(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_about
    }

    override fun initData() {
        val rlTop = findViewById<RelativeLayout>(R.id.rl_top)
        StatusBarHelper.setTitleBar(this, rlTop)
        StatusBarHelper.setLightStatusBar(this, true)
        findViewById<TextView>(R.id.tv_title).text = "关于我们"
        // The version name from AppUtils gets a V prefix, so 1.2.0 is shown as V1.2.0.
        findViewById<TextView>(R.id.tv_version).text = "V" + AppUtils.getVersionName()
    }


}
