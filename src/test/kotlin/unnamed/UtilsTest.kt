/*
 * Checks isActivityAlive across finish, destroy and null, and GsonUtils on good, malformed and
 * null input.
 */
package unnamed

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UtilsTest {
    /**
     * Every property has a default, so Kotlin also gives the class a no-argument constructor that
     * Gson can use.
     */
    data class Item(val name: String = "", val count: Int = 0)

    @Test
    fun isActivityAliveOnlyWhileNotFinishingOrDestroyed() {
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        assertTrue(isActivityAlive(controller.get()))
        controller.get().finish()
        assertFalse(isActivityAlive(controller.get()))
        /**
         * A separate activity taken all the way through destroy.
         */
        val destroyed = Robolectric.buildActivity(Activity::class.java).setup().destroy().get()
        assertFalse(isActivityAlive(destroyed))
        assertFalse(isActivityAlive(null))
    }

    @Test
    fun gsonUtilsParsesGoodJsonAndNullsMalformed() {
        assertEquals(Item("a", 2), GsonUtils.fromJson("""{"name":"a","count":2}""", Item::class.java))
        // Cut-off JSON gives null rather than an exception.
        assertNull(GsonUtils.fromJson("""{"name":""", Item::class.java))
        assertEquals("""{"name":"b","count":3}""", GsonUtils.toJson(Item("b", 3)))
        // Serializing null gives an empty string, not "null".
        assertEquals("", GsonUtils.toJson(null))
    }
}
