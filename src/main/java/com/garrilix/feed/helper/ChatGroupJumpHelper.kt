/*
 * Opens the chat-group screen: it asks AppConfigHolder to load the app config, then packs the
 * group type, the name and a true legal-jump flag as arguments for ChatGroupFragment, which
 * BaseReplaceFragmentActivity hosts.
 */
package com.garrilix.feed.helper

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.core.os.bundleOf
import com.garrilix.feed.chat_group.ui.fragment.ChatGroupFragment
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import unnamed.AppConfigHolder

/** The way into a chat group. */
object ChatGroupJumpHelper {
    fun start(context: Context, groupType: Int, groupName: String) {
        AppConfigHolder.load()
        val arguments = bundleOf(
            "chat_group_type" to groupType,
            "chat_group_name" to groupName,
            "chat_group_is_legal_jump" to true,
        )
        val intent = BaseReplaceFragmentActivity.intent(context, ChatGroupFragment::class.java, arguments)
        // A launch from a context that is not an Activity needs a new task, or the platform
        // refuses it.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
