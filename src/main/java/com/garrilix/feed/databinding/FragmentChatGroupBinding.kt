/*
 * Binding for the chat-group page, built by the mapper for fragment_chat_group. Clicks go to
 * itemClickListener, and the retry button goes to the hosting fragment. Assigning model or
 * pageResult schedules executeBindings, which writes the balance, input text and error state into
 * the views. It also registers the model's two LiveData fields, so later changes to them rebind as
 * well.
 */
package com.garrilix.feed.databinding

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.HandWrittenBinding
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.garrilix.common.bean.chat_group.ChatGroupPageBean
import com.garrilix.common.network.ReloadListener
import com.garrilix.common.network.ResultState
import com.garrilix.common.network.Status
import com.garrilix.feed.R
import com.garrilix.feed.chat_group.ui.fragment.ChatGroupFragment
import com.garrilix.feed.viewmodel.ChatGroupViewModel
import com.garrilix.feed.widget.PullToRefreshLayout

/** Binding of fragment_chat_group, written by hand. */
class FragmentChatGroupBinding(component: DataBindingComponent?, root: View) :
    HandWrittenBinding(component, root, 2) {

    class IncludeInput(val root: View) {
        val tvSend: TextView = root.findViewById(R.id.tv_send)
    }

    class IncludeMoneyWithdrawProgress(val root: View) {
        val progressBar: ProgressBar = root.findViewById(R.id.progress_bar)
        val tvProgress: TextView = root.findViewById(R.id.tv_progress)
    }

    class IncludeMoney(val root: View)

    val flStatusBar: View = root.findViewById(R.id.fl_status_bar)
    val tvTitle: TextView = root.findViewById(R.id.tv_title)
    val pullToRefreshLayout: PullToRefreshLayout = root.findViewById(R.id.pull_to_refresh_layout)
    val recyclerView: RecyclerView = root.findViewById(R.id.recycler_view)
    val includeInput = IncludeInput(root.findViewById(R.id.include_input))
    val includeMoney = IncludeMoney(root.findViewById(R.id.include_money))
    val includeMoneyWithdrawProgress = IncludeMoneyWithdrawProgress(root.findViewById(R.id.include_money_withdraw_progress))
    private val tvMoney: TextView = root.findViewById(R.id.tv_money)
    private val tvInput: TextView = root.findViewById(R.id.tv_input)
    private val layoutError: View = root.findViewById(R.id.layout_error)
    private val tvError: TextView = root.findViewById(R.id.tv_error)

    var itemClickListener: ChatGroupFragment.Controller? = null

    var model: ChatGroupViewModel? = null
        set(value) {
            field = value
            // This only schedules executeBindings, so the views change on a later frame, not
            // during this assignment.
            invalidateAll()
        }

    var pageResult: ResultState<ChatGroupPageBean>? = null
        set(value) {
            field = value
            invalidateAll()
        }

    init {
        // Each handler reads itemClickListener when clicked, so clicks before it is set do
        // nothing.
        root.findViewById<View>(R.id.btn_back).setOnClickListener { itemClickListener?.onBackClick() }
        root.findViewById<View>(R.id.btn_cash).setOnClickListener { itemClickListener?.onRedCashClick() }
        // The cash button and the withdraw progress area both lead to onRedCashClick.
        includeMoneyWithdrawProgress.root.setOnClickListener { itemClickListener?.onRedCashClick() }
        root.findViewById<View>(R.id.btn_withdraw).setOnClickListener { itemClickListener?.onWithdrawClick() }
        includeInput.tvSend.setOnClickListener { itemClickListener?.onSendClick(1) }
        // Finds the fragment that holds this view and reloads it only if it implements
        // ReloadListener. FragmentManager.findFragment throws when the view is not inside a
        // fragment.
        root.findViewById<View>(R.id.btn_retry).setOnClickListener {
            (FragmentManager.findFragment<Fragment>(it) as? ReloadListener)?.onReload()
        }
    }

    override fun executeBindings() {
        // Slot ids 0 and 1 match the localFieldCount of 2 passed to the base. Registering again on
        // each bind moves observation to the current model's fields, or drops it when model is
        // null.
        updateLiveDataRegistration(0, model?.userMoney)
        updateLiveDataRegistration(1, model?.inputContent)
        // With no model or no value yet, the balance reads 0.00.
        tvMoney.text = "余额：${model?.userMoney?.value ?: "0.00"}元"
        tvInput.text = model?.inputContent?.value
        val failed = pageResult?.status == Status.ERROR
        layoutError.visibility = if (failed) View.VISIBLE else View.GONE
        tvError.text = pageResult?.message
        // A failure stops the pull-to-refresh spinner; on success, or with no result, the spinner
        // is left as it is.
        if (failed) pullToRefreshLayout.isRefreshing = false
    }
}
