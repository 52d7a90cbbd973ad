/*
 * Callbacks for ad events: implementers must handle show and close, while click does nothing
 * unless overridden.
 */
package unnamed

interface AdListener {
    fun onAdShow()
    fun onAdClick() {}
    fun onAdClose()
}
