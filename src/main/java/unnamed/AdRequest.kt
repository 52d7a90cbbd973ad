/*
 * Describes one ad show. configure sets the result code and the ad unit, which start as 0 and
 * empty, and setListener attaches the caller's listener. AdRequestCallback forwards the ad's
 * events to that listener. On close it also posts a DialogResultEvent with the code on the default
 * EventBus, even when no listener is set.
 */
package unnamed

import android.app.Activity
import com.garrilix.common.event.DialogResultEvent
import org.greenrobot.eventbus.EventBus

/** What an ad is shown for: its unit and the result code to post when it closes. */
class AdRequest(val activity: Activity, val timeoutMs: Int) {
    var code = 0
        private set
    var adUnitId = ""
        private set
    internal var adListener: AdListener? = null

    fun configure(code: Int, adUnitId: String, scene: String) {
        this.code = code
        this.adUnitId = adUnitId
    }

    fun setListener(listener: AdListener?) {
        adListener = listener
    }
}

/** Passes the ad's show and close on, and posts the request's code when the ad closes. */
class AdRequestCallback(private val adRequest: AdRequest) : AdListener {
    override fun onAdShow() {
        adRequest.adListener?.onAdShow()
    }

    override fun onAdClose() {
        adRequest.adListener?.onAdClose()
        EventBus.getDefault().post(DialogResultEvent(adRequest.code))
    }
}
