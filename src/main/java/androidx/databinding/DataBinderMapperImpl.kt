/*
 * Maps binding layouts to their hand-written binding classes for the data-binding library. One map
 * of constructor references, keyed by layout id, serves both lookups: getDataBinder builds the
 * binding for a single root view, and getLayoutId turns a root tag back into a layout id by
 * comparing resource entry names. Both dialog_withdraw_entry and fragment_withdraw resolve to
 * WithdrawEntryBinding, so both layouts need every id that class looks up.
 */
package androidx.databinding

import android.view.View
import com.common.withdraw.databinding.DialogWithdrawBindPayBinding
import com.common.withdraw.databinding.DialogWithdrawSelectPayTypeCommonBinding
import com.common.withdraw.databinding.DialogWithdrawSuccessNewBinding
import com.common.withdraw.databinding.DialogWithdrawTipBinding
import com.common.withdraw.databinding.WithdrawEntryBinding
import com.garrilix.common.app.ApplicationHolder
import com.garrilix.feed.R
import com.garrilix.feed.databinding.FragmentChatGroupBinding
import com.garrilix.feed.databinding.ToolAboutUsFragmentBinding

/**
 * Written in place of the data-binding compiler's output: maps each binding layout to the
 * hand-written binding class beside it.
 */
class DataBinderMapperImpl : DataBinderMapper() {

    /**
     * mapOf keeps insertion order, so getLayoutId checks layouts in the order listed here and
     * returns the first one whose name matches.
     */
    private val binders: Map<Int, (DataBindingComponent?, View) -> ViewDataBinding> = mapOf(
        R.layout.tool_about_us_fragment to ::ToolAboutUsFragmentBinding,
        R.layout.dialog_withdraw_bind_pay to ::DialogWithdrawBindPayBinding,
        R.layout.dialog_withdraw_select_pay_type_common to ::DialogWithdrawSelectPayTypeCommonBinding,
        R.layout.dialog_withdraw_success_new to ::DialogWithdrawSuccessNewBinding,
        R.layout.dialog_withdraw_tip to ::DialogWithdrawTipBinding,
        R.layout.dialog_withdraw_entry to ::WithdrawEntryBinding,
        R.layout.fragment_withdraw to ::WithdrawEntryBinding,
        R.layout.fragment_chat_group to ::FragmentChatGroupBinding,
    )

    /**
     * An id that is not in the map gives null. A listed id builds a new binding on every call; for
     * example, R.layout.dialog_withdraw_tip with a view gives a new DialogWithdrawTipBinding
     * around that view.
     */
    override fun getDataBinder(component: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? =
        binders[layoutId]?.invoke(component, view)

    /**
     * A layout that inflates to several root views never gets a binding from this mapper.
     */
    override fun getDataBinder(component: DataBindingComponent?, views: Array<out View>?, layoutId: Int): ViewDataBinding? = null

    /** A binding layout's root carries the tag "layout/<name>_0". */
    override fun getLayoutId(tag: String?): Int = binders.keys.firstOrNull {
        // Reads resources through ApplicationHolder, so FeedApplication.onCreate must have run
        // first. For the tag layout/fragment_chat_group_0, the entry name fragment_chat_group
        // matches and its id is returned; a null or unmatched tag gives 0.
        tag == "layout/${ApplicationHolder.application.resources.getResourceEntryName(it)}_0"
    } ?: 0

    /**
     * No BR ids are named here, so every id converts to null.
     */
    override fun convertBrIdToString(localId: Int): String? = null
}
