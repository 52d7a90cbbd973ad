/*
 * Builds H5 page addresses by appending the URI-encoded page name to a replaceable base, so the
 * base must end with a slash.
 */
package unnamed

import android.net.Uri

object WebUrlUtils {
    /** Base address of the H5 pages: the setting feed.h5.base. */
    var h5BaseUrl: String = System.getProperty("feed.h5.base", "http://localhost:8080/h5/")

    /** The page's label keys its address. */
    fun getH5Url(name: String): String = h5BaseUrl + Uri.encode(name)
}
