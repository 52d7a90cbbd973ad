/*
 * Shows an ad position's red paper as an XPopup over the given activity, and does nothing when the
 * activity is null.
 */
package unnamed

import android.app.Activity
import com.garrilix.feed.ui.dialog.ADPlanRedPaperDialog
import com.lxj.xpopup.XPopup

object AdHelper {
    /** Presents the red paper of an ad position; opening it shows the ad. */
    fun showAd(activity: Activity?, positionId: Int) {
        activity ?: return
        XPopup.Builder(activity).asCustom(ADPlanRedPaperDialog(activity, positionId)).show()
    }
}
