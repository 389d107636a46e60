/*
 * Base for fragments that defers initViews and initData from onCreateView to the first onResume
 * while the fragment is not hidden. hasLoaded guards that this happens once per view, and
 * onDestroyView clears it so a re-created view loads again.
 */
package com.soldero.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * BaseFragment 所有 Fragment 的基类。
 *
 */
abstract class BaseFragment : Fragment() {

    var hasLoaded = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(getLayoutId(), container, false)
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // 标记为未加载，以便重新创建视图时可以重新初始化
        hasLoaded = false
    }

    override fun onResume() {
        super.onResume()
        // 懒加载逻辑：
        // 仅在第一次可见时加载
        if (!hasLoaded && !isHidden) {
            // For example, if the fragment is hidden when it resumes, nothing runs. The next
            // onResume that finds it not hidden calls loadData. Later resumes skip it.
            loadData()
            hasLoaded = true
        }
    }

    /**
     * 数据加载逻辑
     *
     * 调用顺序：initViews -> initData
     */
    open fun loadData() {
        initViews()
        initData()
    }

    /**
     * 获取布局资源 ID
     */
    abstract fun getLayoutId(): Int

    /**
     * 初始化视图
     *
     * 绑定控件、设置点击事件监听、配置 RecyclerView 等。
     */
    abstract fun initViews()

    /**
     * 初始化数据
     */
    abstract fun initData()

}
