/*
 * Shows short toasts through the Application; a null or empty message shows nothing.
 */
package com.garrilix.common.helper

import android.widget.Toast
import com.garrilix.common.app.ApplicationHolder

object ToastHelper {
    fun show(msg: String?) {
        if (!msg.isNullOrEmpty()) Toast.makeText(ApplicationHolder.application, msg, Toast.LENGTH_SHORT).show()
    }
}
