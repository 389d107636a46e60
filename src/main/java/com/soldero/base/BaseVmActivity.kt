package com.soldero.base

import android.os.Bundle
import com.mivotix.rroidf.viewmodel.LaunchViewModel

abstract class BaseVmActivity<VM : LaunchViewModel> : BaseLoadingActivity() {

    lateinit var viewModel: VM


    /**
     * viewModel must be created and observed before super.initPage runs initViews and initData,
     * because both may use it.
     */
    override fun initPage(savedInstanceState: Bundle?) {
        viewModel = createViewModel()
        observeData()
        // 显式调用父类方法
        super.initPage(savedInstanceState)
    }

    /**
     * 创建 ViewModel 实例
     *
     */
    abstract fun createViewModel(): VM

    /**
     * 观察数据
     *
     * 在此方法中订阅 ViewModel 的 LiveData 或 Flow
     */
    abstract fun observeData()
}
