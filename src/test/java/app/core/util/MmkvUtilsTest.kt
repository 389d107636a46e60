package app.core.util

import app.util.ext.isLoggedIn
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MmkvUtilsTest {

    @Test
    fun storedValuesSurviveANewReadThroughTheAppsStore() {
        MmkvUtils.put("login_phone", "13812345678")
        MmkvUtils.put("notebook_id", 7)
        MmkvUtils.put("is_login", true)
        MmkvUtils.put("login_token", null)
        MMKV.initialize(RuntimeEnvironment.getApplication())

        assertEquals("13812345678", MmkvUtils.getString("login_phone"))
        assertEquals(7, MmkvUtils.getInt("notebook_id"))
        assertTrue(MmkvUtils.getBoolean("is_login"))
        assertTrue("the app's login gate reads the same store", isLoggedIn())
        assertNull(MmkvUtils.getString("login_token"))
        assertEquals(0, MmkvUtils.getInt("missing"))
        assertFalse(MmkvUtils.getBoolean("missing"))
    }
}
