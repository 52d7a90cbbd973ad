/*
 * Sends the chat-group page's requests and publishes their answers as LiveData for the page to
 * observe. Every request goes through call, which adds the group type saved by requestPageData.
 * Until requestPageData has run, that saved type is empty, unless a method passes its own. The
 * loading flags turn on when a request starts and off in its callback, and only this class can
 * change them. Red taking runs through taken, which refreshes the page info before a good result
 * is published.
 */
package com.garrilix.feed.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.garrilix.common.bean.chat_group.ChatGroupFeedMessageBean
import com.garrilix.common.bean.chat_group.ChatGroupGetNextRedBean
import com.garrilix.common.bean.chat_group.ChatGroupMessageBackBean
import com.garrilix.common.bean.chat_group.ChatGroupNewerRedExpireBean
import com.garrilix.common.bean.chat_group.ChatGroupPageBean
import com.garrilix.common.bean.chat_group.ChatGroupPageRefreshBean
import com.garrilix.common.bean.chat_group.ChatGroupRandomMessageBean
import com.garrilix.common.bean.chat_group.ChatGroupResultBean
import com.garrilix.common.helper.ToastHelper
import com.garrilix.common.network.Api
import com.garrilix.common.network.ResultState
import com.garrilix.common.network.Status
import unnamed.LoadingHelper

/** The chat-group page's server calls; each result lands in its LiveData on the main thread. */
class ChatGroupViewModel : ViewModel() {
    val pageData = MutableLiveData<ResultState<ChatGroupPageBean>>()
    val messageBackData = MutableLiveData<ChatGroupMessageBackBean>()
    val redResultData = MutableLiveData<ChatGroupResultBean>()
    val redExpireData = MutableLiveData<Boolean>()
    val pageRefreshData = MutableLiveData<ChatGroupPageRefreshBean>()
    val newerRedExpireData = MutableLiveData<ChatGroupNewerRedExpireBean>()
    val newerRedResultData = MutableLiveData<ChatGroupResultBean>()
    val feedMessageData = MutableLiveData<ChatGroupFeedMessageBean>()
    val randomMessageData = MutableLiveData<ChatGroupRandomMessageBean?>()
    val nextRedData = MutableLiveData<ChatGroupGetNextRedBean>()
    val inputContent = MutableLiveData<String>()
    val userMoney = MutableLiveData<String>()

    var isFeedMessageLoading = false
        private set
    var isRandomMessageLoading = false
        private set
    var isCheckingNewerRed = false
        private set
    var isTakingRed = false
        private set
    var isTakingNewerRed = false
        private set

    private var groupType = ""
    /**
     * The last page that loaded successfully; it starts at 1.
     */
    private var page = 1

    private fun <T> call(path: String, params: Map<String, Any?>, type: Class<T>, onResult: (T?, String?) -> Unit) =
        Api.request("chat_group/$path", mapOf("group_type" to groupType) + params, type, onResult)

    /** hint 1 loads the first page, hint 2 the next older one, which goes on top. */
    fun requestPageData(hint: String, groupType: String, source: Int?) {
        this.groupType = groupType
        // Any hint other than "2" restarts at page 1; with page at 3, hint "2" asks for page 4.
        val next = if (hint == "2") page + 1 else 1
        call("page", mapOf("page" to next, "source" to source), ChatGroupPageBean::class.java) { data, error ->
            if (data == null) {
                pageData.value = ResultState(Status.ERROR, message = error)
                return@call
            }
            // page moves only on success, so a failed load of an older page asks for the same
            // number next time.
            page = next
            // hint must be numeric text, because toInt throws on anything else.
            data.pageActionType = hint.toInt()
            data.pullMoreAddPosition = 1
            pageData.value = ResultState(Status.SUCCESS, data)
        }
    }

    /** An empty answer (null) also lands, so the page keeps asking. */
    fun requestRandomMessage(groupType: String, from: String) {
        isRandomMessageLoading = true
        call("random", mapOf("group_type" to groupType, "from" to from), ChatGroupRandomMessageBean::class.java) { data, _ ->
            isRandomMessageLoading = false
            randomMessageData.value = data
        }
    }

    fun requestMessageBack(groupType: String) =
        call("message_back", mapOf("group_type" to groupType), ChatGroupMessageBackBean::class.java) { data, error ->
            if (data != null) messageBackData.value = data else ToastHelper.show(error)
        }

    fun requestFeedMessage() {
        isFeedMessageLoading = true
        // Failures are dropped; only the flag is reset.
        call("feed", emptyMap(), ChatGroupFeedMessageBean::class.java) { data, _ ->
            isFeedMessageLoading = false
            if (data != null) feedMessageData.value = data
        }
    }

    /**
     * Failures are dropped without a toast.
     */
    fun requestNextRed(groupType: String) =
        call("next_red", mapOf("group_type" to groupType), ChatGroupGetNextRedBean::class.java) { data, _ ->
            if (data != null) nextRedData.value = data
        }

    /** A red being opened starts with no expiry reported. */
    fun onRedEnvelopeOpen() {
        redExpireData.value = false
    }

    fun takeRed(hongbaoId: String, groupType: String) {
        isTakingRed = true
        call("take_red", mapOf("hongbao_id" to hongbaoId, "group_type" to groupType), ChatGroupResultBean::class.java) { data, error ->
            taken(data, error, { isTakingRed = false }) {
                // An expired red raises redExpireData instead of posting a result. This runs only
                // after taken has dismissed the loading dialog.
                if (data?.is_expire == true) redExpireData.value = true else redResultData.value = data
            }
        }
    }

    fun checkNewerRedExpire() {
        isCheckingNewerRed = true
        call("newer_red_expire", emptyMap(), ChatGroupNewerRedExpireBean::class.java) { data, error ->
            isCheckingNewerRed = false
            // The loading dialog is dismissed on both outcomes, before the result is posted or the
            // toast shows.
            LoadingHelper.dismissLoading()
            if (data != null) newerRedExpireData.value = data else ToastHelper.show(error)
        }
    }

    fun takeNewerRed() {
        isTakingNewerRed = true
        call("take_newer_red", emptyMap(), ChatGroupResultBean::class.java) { data, error ->
            taken(data, error, { isTakingNewerRed = false }) { newerRedResultData.value = data }
        }
    }

    /** A take's answer: the balance is refreshed first, so what follows shows the new one. */
    private fun taken(data: ChatGroupResultBean?, error: String?, done: () -> Unit, post: () -> Unit) {
        // Resets the caller's flag and the loading dialog, then shows a toast when there is no
        // answer or posts the result.
        val finish = {
            done()
            LoadingHelper.dismissLoading()
            if (data == null) ToastHelper.show(error) else post()
        }
        // Only a good, unexpired answer waits on page_info. Data with is_expire false refreshes
        // first and publishes afterwards; a null or expired answer publishes at once.
        if (data == null || data.is_expire == true) finish() else refresh(finish)
    }

    fun refreshPageInfo() = refresh {}

    private fun refresh(then: () -> Unit) =
        call("page_info", emptyMap(), ChatGroupPageRefreshBean::class.java) { data, _ ->
            if (data != null) pageRefreshData.value = data
            // Runs even when page_info fails, so the take still finishes and its flag is reset.
            then()
        }
}
