/*
 * Holds the Application for code that has no Context. Reading it before FeedApplication sets it
 * throws.
 */
package com.garrilix.common.app

import android.app.Application

object ApplicationHolder {
    lateinit var application: Application
}
