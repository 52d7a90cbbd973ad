/*
 * Reports whether an Activity is still usable: it must be non-null, not finishing and not
 * destroyed.
 */
@file:JvmName("ActivityUtils")

package unnamed

import android.app.Activity

/**
 * Activity是否存活
 */
fun isActivityAlive(activity: Activity?): Boolean {
    return activity != null && !activity.isFinishing && !activity.isDestroyed
}
