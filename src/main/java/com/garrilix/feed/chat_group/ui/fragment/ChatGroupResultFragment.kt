/*
 * Result page for a red-envelope take. It reads a ChatGroupResultBean from a JSON argument, shows
 * the amount in the chat-group dialog layout and hands the amount back to the host activity when
 * the user confirms.
 */
package com.garrilix.feed.chat_group.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.garrilix.common.bean.chat_group.ChatGroupResultBean
import com.garrilix.feed.R
import com.garrilix.feed.chat_group.ui.dialog.setTexts
import com.google.gson.Gson

/** The take result page; its button returns RESULT_OK with chat_group_get_money. */
class ChatGroupResultFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val result = Gson().fromJson(arguments?.getString("chat_group_take_red_result"), ChatGroupResultBean::class.java)
        val view = inflater.inflate(R.layout.dialog_chat_group, container, false)
        // The newer-red title appears only when is_newer_red is true; null or false gets the other
        // title. The null cancel text hides that button.
        view.setTexts(if (result.is_newer_red == true) "新人红包" else "恭喜发财", "${result.hongbao_money}元", null, "开心收下")
        view.findViewById<View>(R.id.btn_confirm).setOnClickListener {
            requireActivity().setResult(Activity.RESULT_OK, Intent().putExtra("chat_group_get_money", result.hongbao_money))
            requireActivity().finish()
        }
        return view
    }
}
