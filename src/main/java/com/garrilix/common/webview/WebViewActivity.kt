/*
 * Builds its screen in code: a vertical layout with an optional title bar above a WebView that
 * loads the url extra. start packs the three extras that onCreate reads, so launching through
 * start keeps their keys and types in step.
 */
package com.garrilix.common.webview

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.webkit.WebView
import android.widget.LinearLayout
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar

/**
 * Shows an H5 page under a title bar with the title it was given.
 */
class WebViewActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        // The title bar is shown unless show_title is explicitly false.
        if (intent.getBooleanExtra(EXTRA_SHOW_TITLE, true)) {
            val titleBar = TitleBar(this).setTitle(intent.getStringExtra(EXTRA_TITLE))
            titleBar.setOnTitleBarListener(object : OnTitleBarListener {
                override fun onLeftClick(titleBar: TitleBar) {
                    // The bar's left button closes the page; no other bar click is handled.
                    finish()
                }
            })
            layout.addView(titleBar)
        }
        val webView = WebView(this)
        // A MATCH_PARENT height inside the vertical layout gives the WebView all the space below
        // the title bar.
        layout.addView(webView, LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        setContentView(layout)
        webView.loadUrl(intent.getStringExtra(EXTRA_URL) ?: "")
    }

    companion object {
        const val EXTRA_URL = "url"
        const val EXTRA_TITLE = "title"
        const val EXTRA_SHOW_TITLE = "show_title"

        /**
         * JvmStatic lets Java callers use WebViewActivity.start without going through Companion.
         */
        @JvmStatic
        fun start(activity: Activity, url: String, title: String, showTitle: Boolean) {
            activity.startActivity(
                Intent(activity, WebViewActivity::class.java)
                    .putExtra(EXTRA_URL, url)
                    .putExtra(EXTRA_TITLE, title)
                    .putExtra(EXTRA_SHOW_TITLE, showTitle)
            )
        }
    }
}
