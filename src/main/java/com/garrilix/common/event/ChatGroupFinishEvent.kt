package com.garrilix.common.event

/** Posted when a video that a chat-group page asked for (requester: its hashCode) ends. */
class ChatGroupFinishEvent(val requester: Int, val type: Int, val code: Int, val extra: String? = null)
