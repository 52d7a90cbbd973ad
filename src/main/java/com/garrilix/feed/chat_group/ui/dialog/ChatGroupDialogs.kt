/*
 * Builds every chat-group popup from one layout, dialog_chat_group, through ChatGroupDialog. Each
 * dialog object passes a setUp lambda that runs when the popup is created. The lambda's receiver
 * is the dialog, so it can call onConfirm and dismiss, and setTexts fills or hides the four text
 * views. The cancel button always dismisses, and every close runs the dismiss callback.
 */
package com.garrilix.feed.chat_group.ui.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.garrilix.feed.R
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.CenterPopupView

/** Sets the texts of a dialog_chat_group view; a null text hides its view. */
fun View.setTexts(title: String?, message: String?, cancel: String?, confirm: String?) {
    // For example, setTexts(null, null, null, label) hides the title, message and cancel views,
    // leaving only the confirm button.
    listOf(R.id.tv_title to title, R.id.tv_message to message, R.id.btn_cancel to cancel, R.id.btn_confirm to confirm)
        .forEach { (id, text) ->
            findViewById<TextView>(id).apply {
                this.text = text
                visibility = if (text == null) View.GONE else View.VISIBLE
            }
        }
}

/** A chat-group popup on dialog_chat_group; [dismissCallback] runs whenever it closes. */
@SuppressLint("ViewConstructor")
open class ChatGroupDialog(
    activity: Activity,
    private val dismissCallback: () -> Unit = {},
    private val setUp: ChatGroupDialog.(View) -> Unit,
) : CenterPopupView(activity) {

    override fun getImplLayoutId() = R.layout.dialog_chat_group

    override fun onCreate() {
        setUp(contentView)
        // Set after setUp, so the cancel button always dismisses even if setUp gave it another
        // listener.
        contentView.findViewById<View>(R.id.btn_cancel).setOnClickListener { dismiss() }
    }

    override fun onDismiss() = dismissCallback()

    // Each call replaces the previous confirm listener.
    fun onConfirm(action: () -> Unit) = contentView.findViewById<View>(R.id.btn_confirm).setOnClickListener { action() }

    companion object {
        /**
         * With a null activity nothing is shown and null is returned.
         */
        fun show(activity: Activity?, onDismiss: () -> Unit = {}, setUp: ChatGroupDialog.(View) -> Unit): BasePopupView? =
            activity?.let { XPopup.Builder(it).asCustom(ChatGroupDialog(it, onDismiss, setUp)).show() }
    }
}

object ChatGroupInputDialog {
    /** Stays open after a send, so more can be said; [onTextChanged] sees every edit. */
    fun show(activity: Activity?, onTextChanged: (String) -> Unit, onSend: (String) -> Unit) = ChatGroupDialog.show(activity) { view ->
        view.setTexts(null, null, null, "发送")
        val input = view.findViewById<EditText>(R.id.et_input)
        input.visibility = View.VISIBLE
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = onTextChanged(s.toString())
        })
        onConfirm {
            onSend(input.text.toString())
            // Clearing the field also fires afterTextChanged, so onTextChanged then receives an
            // empty string.
            input.setText("")
        }
    }
}

object ChatGroupMoneyWithdrawTipDialog {
    /**
     * For example, videosLeft 3 and payoutsLeft 2 put 3 and 2 into the message, and the null
     * cancel text hides the cancel button.
     */
    fun show(activity: Activity?, videosLeft: Int, payoutsLeft: Int) = ChatGroupDialog.show(activity) { view ->
        view.setTexts("现金打款", "再看${videosLeft}个视频即可打款，今日还有${payoutsLeft}次打款机会", null, "知道了")
        onConfirm { dismiss() }
    }
}

object ChatGroupRedArrivedDialog {
    /** [moneyTop] is the money area's top in the window; this plain dialog does not fly the money there. */
    fun show(activity: Activity?, userMoney: String, money: String, moneyTop: Int, onDismiss: () -> Unit, onWithdraw: () -> Unit) =
        ChatGroupDialog.show(activity, onDismiss) { view ->
            view.setTexts("+${money}元", "红包已到账，当前余额${userMoney}元", "关闭", "去提现")
            onConfirm {
                // The dismiss is requested before onWithdraw runs, and the onDismiss passed in
                // runs on this close as on any other.
                dismiss()
                onWithdraw()
            }
        }
}
