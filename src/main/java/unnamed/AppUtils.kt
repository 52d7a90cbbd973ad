/*
 * Reads this app's own version name from the package manager, and gives an empty string when it
 * has none.
 */
package unnamed

import com.garrilix.common.app.ApplicationHolder

object AppUtils {
    fun getAppVersionName(): String {
        val app = ApplicationHolder.application
        return app.packageManager.getPackageInfo(app.packageName, 0).versionName ?: ""
    }
}
