package com.soldero.base

import com.mivotix.rroidf.viewmodel.LaunchViewModel

/**
 * BaseVmFragment 使用 MVVM 的 Fragment 基类。
 *
 * 适用于需要使用 ViewModel 的 Fragment。
 * 只需要继承这个类，并实现 createViewModel 和 initObservers 方法。
 */
abstract class BaseVmFragment<VM : LaunchViewModel> : BaseFragment() {

    lateinit var viewModel: VM

    /**
     * The view model and its observers must exist before super.loadData runs initViews and
     * initData, which may read viewModel. After the view is recreated, this runs again and creates
     * a new view model.
     */
    override fun loadData() {
        // 创建 ViewModel
        viewModel = createViewModel()
        // 初始化观察者
        initObservers()
        // 执行基类的加载逻辑
        super.loadData()
    }

    /**
     * 创建 ViewModel 实例
     *
     * 子类需要实现此方法，返回具体的 ViewModel 实例
     */
    abstract fun createViewModel(): VM

    /**
     * 初始化观察者
     *
     * 子类在此方法中订阅 ViewModel 的数据变化
     */
    abstract fun initObservers()
}
