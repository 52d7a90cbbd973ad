/*
 * Holds the ads switch. A property text of true, in any letter case, turns it on; anything else
 * turns it off.
 */
package unnamed

object AdConfig {
    /** The ads switch: the setting feed.ads.enabled. */
    var enabled: Boolean = System.getProperty("feed.ads.enabled", "true").toBoolean()

    fun isEnabled(): Boolean = enabled
}
