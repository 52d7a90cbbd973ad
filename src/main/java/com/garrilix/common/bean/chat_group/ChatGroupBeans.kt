/*
 * Data shapes for the chat-group screens. Every field is nullable with a default, so each class
 * can be built with no arguments and any field may be absent. ChatGroupMessageBean is open so the
 * feed module's message subclasses can extend it, and it is reused inside the page and list
 * results.
 */
package com.garrilix.common.bean.chat_group

/** A chat message: type 1 red envelope, 2 text, 3 own text, 4 ad. */
open class ChatGroupMessageBean(
    var type: Int? = null,
    var name: String? = null,
    var touxiang: String? = null,
    var msg: String? = null,
    var hongbao_id: String? = null,
    var hb_type: Int? = null,
    var hb_status: Int? = null,
    var ad_status: Int? = null,
    var expire: Int? = null,
    var group_type: Int? = null,
)

/**
 * Unlike the other fields, pageActionType and pullMoreAddPosition are var, so they can be set
 * after the page is built.
 */
class ChatGroupPageBean(
    val people_num: Int? = null,
    val user_money: String? = null,
    val sy_dk_num: Int? = null,
    val user_video_num: Int? = null,
    val video_num: Int? = null,
    val has_de_tx: Int? = null,
    val hb_tx_task: ChatGroupPageRefreshBean.HbTxTask? = null,
    val list: List<ChatGroupMessageBean>? = null,
    val finish: Boolean? = null,
    val cpad_switch_mrscjrhbqym: Int? = null,
    val cpad_switch_reward_run_view: Int? = null,
    val ad_msg_rate: Int? = null,
    val appear_ad_msg_num: Int? = null,
    val static_oper_time: Int? = null,
    var pageActionType: Int? = null,
    var pullMoreAddPosition: Int? = null,
)

/**
 * ew_tx_task defaults to an EwTxTask whose counts are all null, not to null as hb_tx_task does.
 */
class ChatGroupPageRefreshBean(
    var user_money: String? = null,
    var ew_tx_task: EwTxTask? = EwTxTask(),
    var hb_tx_task: HbTxTask? = null,
) {
    class EwTxTask(var sy_dk_num: Int? = null, var user_video_num: Int? = null, var video_num: Int? = null, var has_de_tx: Int? = null)

    /**
     * Also used for ChatGroupPageBean.hb_tx_task, so both page shapes carry the same total_num and
     * lq_num pair.
     */
    class HbTxTask(val total_num: Int? = null, val lq_num: Int? = null)
}

class ChatGroupMessageBackBean(val list: List<ChatGroupMessageBean>? = null)

class ChatGroupFeedMessageBean(val list: List<ChatGroupMessageBean>? = null)

class ChatGroupRandomMessageBean(val list: List<ChatGroupMessageBean>? = null)

class ChatGroupGetNextRedBean(val finish: Boolean? = null, val list: List<ChatGroupMessageBean>? = null)

class ChatGroupNewerRedExpireBean(val is_expire: Boolean? = null)

/** A take's result; is_expire means the envelope was gone. */
class ChatGroupResultBean(
    val hongbao_money: String? = null,
    val xehb_num: String? = null,
    val is_expire: Boolean? = null,
    var group_type: Int? = null,
    var is_newer_red: Boolean? = null,
)
