package com.camera.app

import app.core.util.MmkvUtils
import app.feedback.data.FeedbackRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MainApplicationTest {

    @Test
    fun startSetsContextStoresChannelInMmkvStartsKoinAndWaitsForConsentForUmeng() {
        val app = RuntimeEnvironment.getApplication()
        assertSame(app, MainApplication.contextLazy)
        assertEquals("official", MmkvUtils.getString("cpt_chl"))
        assertNotNull(GlobalContext.get().get<FeedbackRepository>())
        // initUmeng registers the app's activity callbacks; without consent it has not run
        val callbacks = ReflectionHelpers.getField<List<Any>>(app, "mActivityLifecycleCallbacks")
        assertFalse(callbacks.contains(app))
    }
}
