/*
 * Shows the contact screen. BaseLoadingActivity inflates getLayoutId, then runs initViews before
 * initData. initViews passes the top bar to StatusBarHelper and wires the back icon to finish().
 * initData makes a tap on the qqfz text copy a fixed string to the clipboard and confirm with a
 * short toast.
 */
package com.camera.main.setting

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import app.core.util.StatusBarHelper
import app.util.ext.setClickListener
import com.bs.camera.fudge.R
import com.soldero.base.BaseLoadingActivity

class ContactActivity : BaseLoadingActivity() {
    override fun initViews(savedInstanceState: Bundle?) {
        val rlContactTop = findViewById<RelativeLayout>(R.id.rl_contact_top)
        StatusBarHelper.setTitleBar(this, rlContactTop)
        StatusBarHelper.setLightStatusBar(this, true)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_contact
    }

    override fun initData() {
        findViewById<TextView>(R.id.qqfz).setClickListener {
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The first argument of newPlainText is only the clip's label; a later paste returns
            // the second argument, the fixed string.
            val clipData = ClipData.newPlainText("Label", "1234567890")
            clipboard.setPrimaryClip(clipData)
            Toast.makeText(application, "复制成功", Toast.LENGTH_SHORT).show()
        }
    }


}
