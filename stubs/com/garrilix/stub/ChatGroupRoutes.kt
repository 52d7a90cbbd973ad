// Stand-in for the app's server, chat-group part (see BackendServer): pages of messages per group
// type, random messages, replies, red envelopes, newer-user red, video task and lottery.
package com.garrilix.stub

import java.math.BigDecimal

private class Red(val id: String, val group: Int, val type: Int, val ad: Int, var status: Int = 1) {
    val money = when {
        type == 3 -> "0.88"
        type == 2 -> "0.10"
        group == 3 -> "0.50"
        else -> "0.30"
    }
}

fun BackendServer.chatGroupRoutes() {
    val reds = ArrayList<Red>()
    var newer: Red? = null
    val firstPages = HashMap<Int, List<Map<String, Any?>>>()
    val randoms = HashMap<Int, Int>()
    var replies = 0
    var feeds = 0
    var videos = 0
    var payouts = 1
    var paid = 0
    var taken = 0
    var small = 0

    fun group(p: Map<String, String>) = p["group_type"]?.toIntOrNull() ?: throw BackendServer.Failure(1, "群类型错误")
    fun msg(type: Int, name: String, msg: String, extra: Map<String, Any?> = emptyMap()) =
        mapOf("type" to type, "name" to name, "msg" to msg) + extra
    fun redMsg(red: Red) = msg(1, "红包助手", "恭喜发财，大吉大利", mapOf(
        "hongbao_id" to red.id, "hb_type" to red.type, "ad_status" to red.ad, "expire" to if (red.group == 3) 3 else 0,
    ))
    // A new red in group 1 or 2 leaves the oldest open one run out, as the page shows it.
    fun newRed(g: Int, type: Int, ad: Int = 0, retire: Boolean = false): Red {
        if (retire) reds.firstOrNull { it.group == g && it.status == 1 }?.status = 5
        return Red("hb${reds.size + 2}", g, type, ad).also { reds += it }
    }
    fun balance() = money.setScale(2).toPlainString()
    fun task(g: Int) = mapOf("sy_dk_num" to payouts, "user_video_num" to videos, "video_num" to if (g == 3) 0 else 1, "has_de_tx" to paid)
    fun hbTask() = mapOf("total_num" to 10, "lq_num" to taken)
    fun take(red: Red): Map<String, Any?> {
        red.status = 2
        money += BigDecimal(red.money)
        taken++
        if (red.type == 1 || red.type == 3 || red.ad == 1) videos++
        if (red.type == 2) small++
        return mapOf("hongbao_money" to red.money, "xehb_num" to small.toString())
    }

    route("app/config") { mapOf("xehb_ad_cp_rate" to "2") }
    route("chat_group/page") { p ->
        val g = group(p)
        val page = p["page"]?.toIntOrNull() ?: 1
        if (g == 1 && newer == null) newer = Red("hb1", 1, 3, 1)
        val list = if (page > 1) (1..4).map { msg(2, "群友$it", "第${page}页的历史消息$it") } else firstPages.getOrPut(g) {
            val pageReds = when (g) {
                2 -> listOf(newRed(2, 1), newRed(2, 2, 1), newRed(2, 2), newRed(2, 1))
                3 -> listOf(newRed(3, 1))
                else -> emptyList()
            }
            (1..6).map { msg(2, "群友$it", "大家好，今天第${it}个红包抢到了吗？") } +
                msg(3, "我", "我来了") + msg(4, "推荐", "看视频领现金") + pageReds.map(::redMsg)
        } + listOfNotNull(newer?.takeIf { g == 1 && it.status == 1 }?.let(::redMsg))
        task(g) + mapOf(
            "people_num" to 100 + 28 * g, "user_money" to balance(), "hb_tx_task" to hbTask(), "list" to list,
            "finish" to (g == 3 && reds.count { it.group == 3 } >= 20), "cpad_switch_mrscjrhbqym" to if (g == 1) 1 else 0,
            "cpad_switch_reward_run_view" to 2, "ad_msg_rate" to 5, "appear_ad_msg_num" to 3, "static_oper_time" to 5,
        )
    }
    route("chat_group/page_info") { p -> mapOf("user_money" to balance(), "ew_tx_task" to task(group(p)), "hb_tx_task" to hbTask()) }
    // from 0 may bring a red every 4th message; from 2 (a red being opened, or group 3) never does.
    // The newer-user red expires once group 1 moves on.
    route("chat_group/random") { p ->
        val g = group(p)
        val n = (randoms[g] ?: 0) + 1
        randoms[g] = n
        if (g == 1) newer?.takeIf { it.status == 1 }?.status = 3
        val m = if (p["from"] == "0" && n % 4 == 0) redMsg(newRed(g, if (g == 2 && n % 8 == 0) 2 else 1, retire = true))
        else msg(2, "群友${n % 9 + 1}", "随机消息$n")
        mapOf("list" to listOf(m))
    }
    route("chat_group/message_back") { mapOf("list" to listOf(msg(2, "群主", "收到，第${++replies}条回复，祝你手气好！"))) }
    route("chat_group/feed") { mapOf("list" to listOf(msg(4, "推荐", "信息流广告${++feeds}"))) }
    route("chat_group/next_red") { p ->
        if (reds.count { it.group == 3 } >= 20) mapOf("finish" to true)
        else mapOf("finish" to false, "list" to listOf(redMsg(newRed(group(p), 1))))
    }
    route("chat_group/take_red") { p ->
        val red = reds.find { it.id == p["hongbao_id"] } ?: throw BackendServer.Failure(1, "红包不存在")
        when (red.status) {
            1 -> take(red)
            2 -> throw BackendServer.Failure(2, "该红包已领取！")
            else -> mapOf("is_expire" to true)
        }
    }
    route("chat_group/newer_red_expire") { mapOf("is_expire" to (newer?.status != 1)) }
    route("chat_group/take_newer_red") {
        take(newer?.takeIf { it.status == 1 } ?: throw BackendServer.Failure(2, "新人红包已失效"))
    }
    route("chat_group/lottery") {
        if (paid == 1 || payouts <= 0 || videos < 1) throw BackendServer.Failure(1, "打款任务未完成")
        val prize = listOf("0.88", "1.88", "2.88")[taken % 3]
        money += BigDecimal(prize)
        payouts--
        paid = 1
        mapOf("money" to prize)
    }
}
