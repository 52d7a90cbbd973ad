// Stand-in for the ad SDK, which is not rebuilt here: an ad position shows as a plain toast.
package unnamed

import android.app.Activity
import android.widget.Toast

object AdHelper {
    fun showAd(activity: Activity?, positionId: Int) {
        activity ?: return
        Toast.makeText(activity, "广告位$positionId", Toast.LENGTH_SHORT).show()
    }
}
