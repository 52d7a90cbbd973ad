/*
 * Binds chat rows for a multitype RecyclerView list. Every binder inflates the same row and fills
 * in the sender name and the message. It then runs its own lambda, which can restyle the row or
 * overwrite the message. The subclasses differ only in that lambda, and the red-envelope one
 * reports clicks to its listener.
 */
package unnamed

import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garrilix.common.bean.chat_group.ChatGroupMessageBean
import com.garrilix.feed.R
import com.garrilix.feed.chat_group.bean.MessageLeftADBean
import com.garrilix.feed.chat_group.bean.MessageLeftRedEnvelopeBean
import com.garrilix.feed.chat_group.bean.MessageLeftTextBean
import com.garrilix.feed.chat_group.bean.MessageRightTextBean
import me.drakeet.multitype.ItemViewBinder

/** One chat row: the sender's name over the message bubble. */
open class MessageViewBinder<T : ChatGroupMessageBean>(private val bind: (Holder, T) -> Unit) :
    ItemViewBinder<T, MessageViewBinder.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_name)
        val msg: TextView = view.findViewById(R.id.tv_msg)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup) =
        Holder(inflater.inflate(R.layout.item_chat_message, parent, false))

    override fun onBindViewHolder(holder: Holder, item: T) {
        holder.name.text = item.name
        holder.msg.text = item.msg
        bind(holder, item)
    }
}

class MessageLeftTextViewBinder : MessageViewBinder<MessageLeftTextBean>({ _, _ -> })

class MessageRightTextViewBinder : MessageViewBinder<MessageRightTextBean>({ holder, _ ->
    (holder.itemView as LinearLayout).gravity = Gravity.END
})

/**
 * Replaces the message set by the base with the same text behind an ad prefix.
 */
class MessageLeftADViewBinder : MessageViewBinder<MessageLeftADBean>({ holder, item -> holder.msg.text = "广告 · ${item.msg}" })

interface RedEnvelopeClickListener {
    fun onRedEnvelopeClick(redEnvelopeBean: MessageLeftRedEnvelopeBean)
}

class MessageLeftRedEnvelopeViewBinder(listener: RedEnvelopeClickListener) :
    MessageViewBinder<MessageLeftRedEnvelopeBean>({ holder, item ->
        val status = when (item.hb_status) {
            2 -> "已领取"
            3 -> "已过期"
            4 -> "已失效"
            5 -> "已领完"
            else -> "领取红包"
        }
        holder.msg.text = "${item.msg}\n$status"
        holder.msg.setBackgroundColor(Color.parseColor("#E94B3C"))
        holder.msg.setTextColor(Color.WHITE)
        /**
         * The listener is set on every bind, so a reused holder reports the item it shows now.
         */
        holder.msg.setOnClickListener { listener.onRedEnvelopeClick(item) }
    })
