package com.soldero.ssjahzn.auth

import android.os.Looper
import app.core.util.DeviceIdUtils
import app.di.ItemChildClickListener
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.AppBackend
import stubs.server.LocalServers

@RunWith(RobolectricTestRunner::class)
class AuthViewModelTest {
    private val phone = "13700001111"

    @Before
    fun setUp() {
        LocalServers.start()
        AppBackend.reset()
    }

    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun smsAndLoginReachTheBackendAndReturnTheUser() {
        val viewModel = GlobalContext.get().get<AuthViewModel>()
        val device = DeviceIdUtils.getUdid()
        var smsAnswers = 0
        viewModel.smsResult.observeForever { smsAnswers++ }
        viewModel.getSMS(mapOf("reqAppSource" to "rtxj", "deviceId" to device), phone, "login")
        waitFor("the SMS answer") { smsAnswers == 1 }
        val code = AppBackend.smsCode(phone)!!

        val token = runBlocking {
            ItemChildClickListener(1).apiService.touristsRegisterOrGetInfo(mapOf("appSource" to "rtxj", "reqimei" to device), device)
        }.data!!.token!!
        viewModel.login(mapOf("deviceId" to device, "reqAppSource" to "rtxj", "reqimei" to device, "token" to token), phone, code)
        waitFor("the login answer") { viewModel.loginResult.value != null }
        assertEquals(token, viewModel.loginResult.value!!.token)
        assertEquals(1, viewModel.loginResult.value!!.isBoundPhone)
    }

    @Test
    fun aRefusedLoginGivesTheServersMessage() {
        val viewModel = GlobalContext.get().get<AuthViewModel>()
        viewModel.login(mapOf("deviceId" to "d", "reqAppSource" to "rtxj", "token" to "never-issued"), phone, "0000")
        waitFor("the error") { viewModel.errorMessage.value != null }
        assertTrue(viewModel.errorMessage.value!!.contains("token过期"))
    }
}
