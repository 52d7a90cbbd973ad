/*
 * Gives fragments a fixed setup order. onAttach keeps the host activity, and onCreateView builds
 * the binding through createDatabind. onViewCreated gets the ViewModel, then calls initView,
 * createObserver and initData in that order. lazyLoadData runs on the first onResume after each
 * view creation, because onViewCreated sets isFirst back to true.
 */
package com.garrilix.mvvm.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import me.hgj.jetpackmvvm.ext.getVmClazz

/**
 * Fragment with a ViewModel (from the first type argument) and a data binding (from layoutId()).
 */
abstract class BaseVmDbFragment<VM : ViewModel, DB : ViewDataBinding> : Fragment() {

    lateinit var mActivity: FragmentActivity

    lateinit var mViewModel: VM

    lateinit var mDatabind: DB

    private var isFirst = true

    abstract fun layoutId(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    open fun createObserver() {}

    open fun initData() {}

    //首次可见时加载
    open fun lazyLoadData() {}

    open fun showLoading(message: String = "请求网络中...") {}

    open fun dismissLoading() {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException when the host is not a FragmentActivity.
        mActivity = context as FragmentActivity
    }

    protected open fun createDatabind(inflater: LayoutInflater, container: ViewGroup?): DB =
        DataBindingUtil.inflate(inflater, layoutId(), container, false)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mDatabind = createDatabind(inflater, container)
        // Lets LiveData bound in the layout update while this fragment is active.
        mDatabind.lifecycleOwner = this
        return mDatabind.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isFirst = true
        // The ViewModel is fetched after the binding exists and before initView, so initView can
        // use both.
        mViewModel = ViewModelProvider(this)[getVmClazz(this)]
        initView(savedInstanceState)
        createObserver()
        initData()
    }

    override fun onResume() {
        super.onResume()
        if (isFirst) {
            isFirst = false
            lazyLoadData()
        }
    }

    fun isDestroyedOrDetached(): Boolean {
        // A null activity counts as destroyed, since null != false is true.
        return !isAdded || isDetached || activity?.isDestroyed != false
    }
}
