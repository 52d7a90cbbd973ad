/*
 * Collects small app-wide helpers: the server's app config, click throttling, a once-a-day check
 * kept in shared preferences, unit and status-bar helpers, a single loading dialog and
 * network-change forwarding. SpUtil is the store behind DateUtil; apart from that, the objects
 * keep their state only in memory.
 */
package unnamed

import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.ConnectivityManager
import android.util.Log
import android.view.View
import android.widget.TextView
import com.garrilix.common.app.ApplicationHolder
import com.garrilix.common.network.Api
import me.hgj.jetpackmvvm.network.manager.NetState
import me.hgj.jetpackmvvm.network.manager.NetworkStateManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object AdPositionIds {
    const val SMALL_RED_PACKET = 10016
}

class AppConfig(val xehb_ad_cp_rate: String? = null)

/** The app config that the server serves. */
object AppConfigHolder {
    /**
     * Null until a load succeeds.
     */
    var appConfig: AppConfig? = null

    fun load() = Api.request("app/config", emptyMap(), AppConfig::class.java) { config, _ ->
        if (config != null) appConfig = config
    }
}

object ClickUtil {
    private val last = HashMap<String, Long>()

    /** False when [key] was let through less than [ms] ago. */
    fun canClick(key: String, ms: Long): Boolean {
        val now = System.currentTimeMillis()
        // A key never seen counts from 0, so its first click passes. With ms at 500, a pass at
        // time 1000 blocks a click at 1300, and that blocked click does not reset the time.
        if (now - (last[key] ?: 0L) < ms) return false
        last[key] = now
        return true
    }
}

object DateUtil {
    fun getCurrentDate(): String = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date())

    /** Whether check [id] already ran today; it counts as run today from now on. */
    fun checkDate(id: Int): Boolean {
        val key = "KEY_CHECK_DATE_$id"
        // Compares the stored date with today's yyyy-MM-dd, then stores today either way, so a
        // second call on the same day returns true.
        val done = SpUtil.getString(key, "") == getCurrentDate()
        SpUtil.putString(key, getCurrentDate())
        return done
    }
}

object DensityUtil {
    /**
     * Adding 0.5 before truncating rounds to the nearest value: 100 px at density 3 is 33.3, plus
     * 0.5 gives 33.
     */
    fun px2dp(px: Int): Int = (px / ApplicationHolder.application.resources.displayMetrics.density + 0.5f).toInt()
}

object LogUtil {
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}

object LoadingHelper {
    private var dialog: Dialog? = null

    fun showLoading(activity: Activity, text: String) {
        // Only one loading dialog is kept; showing a new one closes the old one first.
        dismissLoading()
        dialog = Dialog(activity).apply {
            setContentView(TextView(activity).apply { this.text = text; setPadding(48, 48, 48, 48) })
            setCancelable(false)
            show()
        }
    }

    fun dismissLoading() {
        dialog?.dismiss()
        dialog = null
    }
}

object NetworkUtil {
    @Suppress("DEPRECATION")
    fun isConnected(context: Context): Boolean =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true
}

/** Tells its listener and NetworkStateManager of each connectivity change. */
class NetworkChangeReceiver : BroadcastReceiver() {
    private var listener: (() -> Unit)? = null

    fun setListener(listener: () -> Unit) {
        this.listener = listener
    }

    override fun onReceive(context: Context, intent: Intent) {
        // NetworkStateManager is told first, then the listener.
        NetworkStateManager.instance.mNetworkStateCallback.value = NetState(NetworkUtil.isConnected(context))
        listener?.invoke()
    }
}

object SpUtil {
    /**
     * Opens the feed preferences file on each access. Writes use apply, so they are saved in the
     * background.
     */
    private val sp get() = ApplicationHolder.application.getSharedPreferences("feed", Context.MODE_PRIVATE)

    fun getString(key: String, default: String): String = sp.getString(key, default) ?: default

    fun putString(key: String, value: String) = sp.edit().putString(key, value).apply()

    fun getInt(key: String, default: Int): Int = sp.getInt(key, default)

    fun putInt(key: String, value: Int) = sp.edit().putInt(key, value).apply()
}

object StatusBarUtil {
    /** Draws the page under a transparent status bar. */
    @Suppress("DEPRECATION")
    fun setTransparent(activity: Activity?) {
        activity?.window?.apply {
            statusBarColor = Color.TRANSPARENT
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    fun refreshStatusBar(activity: Activity?) = setTransparent(activity)

    fun getStatusBarHeight(context: Context?): Int {
        val res = context?.resources ?: return 0
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier returns 0 when the resource is missing, and the height is then 0.
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }
}

object ViewUtil {
    fun setHeight(view: View, height: Int) {
        // The view must already have layout params; assigning them back makes the view lay out
        // again.
        view.layoutParams = view.layoutParams.apply { this.height = height }
    }
}
