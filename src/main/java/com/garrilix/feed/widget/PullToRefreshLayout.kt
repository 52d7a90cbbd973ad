/*
 * Exposes the view's enabled state as enabledRefresh. A disabled SwipeRefreshLayout ignores pull
 * gestures, so setting it to false turns the pull off.
 */
package com.garrilix.feed.widget

import android.content.Context
import android.util.AttributeSet
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/** A pull-to-refresh layout whose pull can be switched off. */
class PullToRefreshLayout(context: Context, attrs: AttributeSet?) : SwipeRefreshLayout(context, attrs) {
    var enabledRefresh: Boolean
        get() = isEnabled
        set(value) {
            isEnabled = value
        }
}
