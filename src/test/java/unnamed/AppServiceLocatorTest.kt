/*
 * Checks the top-level getters: getMyBookManager returns the same instance on each call, and the
 * book, download and store managers all hold the user manager from getUserManager. The store
 * manager also holds the same book manager, and getMyTagSharedPreferences writes to the
 * preferences file named MyTagSharedPreferences.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppServiceLocatorTest {

    @Test
    fun eachManagerIsBuiltOnceAndTheyShareTheUserManager() {
        assertSame(getMyBookManager(), getMyBookManager())
        val userManager = getUserManager()
        assertSame(userManager, (getMyBookManager() as MyBookManager).userManager)
        assertSame(userManager, getMebDownloadManager().userManager)
        assertSame(userManager, (getStoreManager() as StoreManager).userManager)
        assertSame(getMyBookManager(), (getStoreManager() as StoreManager).bookManager)

        // commit writes synchronously, so the file read on the next line already holds the value.
        getMyTagSharedPreferences().edit().putString("tag", "mystery").commit()
        val file = AppLog.getAppContext().getSharedPreferences("MyTagSharedPreferences", 0)
        assertEquals("mystery", file.getString("tag", null))
    }
}
