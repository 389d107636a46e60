package com.soldero.main

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.bs.camera.fudge.R
import com.soldero.base.BaseLoadingActivity
import com.soldero.home.MineFragment
import com.soldero.mine.NotebookFragment

/**
 * Home screen: the home page and the notes tab. Tabs are switched with replace, so each shown
 * fragment is resumed and BaseFragment's onResume loading runs for it.
 */
class HomeActivity : BaseLoadingActivity() {

    override fun getLayoutId() = R.layout.activity_home

    override fun initViews(savedInstanceState: Bundle?) {
        findViewById<View>(R.id.tab_home).setOnClickListener { select(0) }
        findViewById<View>(R.id.tab_notebook).setOnClickListener { select(1) }
        if (savedInstanceState == null) select(0)
        else mark(if (supportFragmentManager.findFragmentById(R.id.fl_home_container) is NotebookFragment) 1 else 0)
    }

    override fun initData() {}

    private fun select(index: Int) {
        val fragment: Fragment = if (index == 0) MineFragment() else NotebookFragment()
        supportFragmentManager.beginTransaction().replace(R.id.fl_home_container, fragment).commit()
        mark(index)
    }

    /** Highlights the tab of [index]; after a restore, the tab of the fragment shown again. */
    private fun mark(index: Int) {
        findViewById<View>(R.id.tab_home).isSelected = index == 0
        findViewById<View>(R.id.tab_notebook).isSelected = index == 1
    }
}
