/*
 * Sets ApplicationHolder.application at startup; ToastHelper and the binder mapper read it later.
 */
package com.garrilix.feed

import android.app.Application
import com.garrilix.common.app.ApplicationHolder

class FeedApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        ApplicationHolder.application = this
    }
}
