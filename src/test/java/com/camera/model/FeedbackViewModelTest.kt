package com.camera.model

import android.os.Looper
import com.pelnovia.FeedbackRequest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.AppBackend
import stubs.server.LocalServers

@RunWith(RobolectricTestRunner::class)
class FeedbackViewModelTest {

    @Test
    fun feedbackReachesTheBackendAndReturnsItsMessage() {
        LocalServers.start()
        AppBackend.reset()
        val viewModel = GlobalContext.get().get<FeedbackViewModel>()
        viewModel.getFeedback(FeedbackRequest().apply {
            appSource = "rtxj"; deviceId = "d1"; content = "很好用"; contactInformation = "13812345678"; feedbackType = 99
        })
        val end = System.currentTimeMillis() + 10_000
        while (viewModel.feedbackLiveData.value == null) {
            check(System.currentTimeMillis() < end) { "no answer" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals("提交成功，感谢您的反馈", viewModel.feedbackLiveData.value)
        assertEquals(99, AppBackend.feedbacks().single().feedbackType)
    }
}
