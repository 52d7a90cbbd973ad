/*
 * Message subclasses that add nothing to ChatGroupMessageBean; only MessageRightTextBean presets a
 * field, msg.
 */
package com.garrilix.feed.chat_group.bean

import com.garrilix.common.bean.chat_group.ChatGroupMessageBean

class MessageLeftTextBean : ChatGroupMessageBean()

class MessageRightTextBean(msg: String? = null) : ChatGroupMessageBean(msg = msg)

class MessageLeftRedEnvelopeBean : ChatGroupMessageBean()

class MessageLeftADBean : ChatGroupMessageBean()
