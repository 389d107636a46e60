/*
 * Checks that KeyInfro.getAcccount reports failure through the callback's error method when the
 * stub key service refuses the request.
 */
package com.ny.key

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.LocalServers
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class KeyInfroTest {

    @Test
    fun aRefusedRequestEndsInError() {
        LocalServers.start()
        // The callback may arrive on another thread, so a latch with a 10-second timeout waits for
        // it; await returns false and the test fails if error never runs.
        val failed = CountDownLatch(1)
        // the key service answers 400 to an empty appSource
        KeyInfro.getAcccount("", false, "acmesoft", object : AccountCallBack() {
            override fun error() = failed.countDown()
        })
        assertTrue(failed.await(10, TimeUnit.SECONDS))
    }
}
