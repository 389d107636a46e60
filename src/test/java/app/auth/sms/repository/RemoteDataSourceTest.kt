/*
 * Checks how RemoteDataSource turns backend answers into ApiResult values, against local servers
 * that are started and reset before each test. A request the backend rejects must become
 * ApiResult.Error carrying the server's message, with a prefix for feedback, and the backend must
 * keep nothing. A refused connection must become an Error wrapping an IOException.
 */
package app.auth.sms.repository

import com.pelnovia.FeedbackRequest
import com.petcare.result.ApiResult
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.AppBackend
import stubs.server.LocalServers
import java.io.IOException
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class RemoteDataSourceTest {
    private val source = RemoteDataSource()
    private val headers = mapOf<String, Any>("reqAppSource" to "rtxj", "deviceId" to "d1")

    @Before
    fun setUp() {
        LocalServers.start()
        AppBackend.reset()
    }

    /**
     * The cast fails with ClassCastException, rather than an assertion message, when the result is
     * not an Error.
     */
    private fun message(result: ApiResult<*>): String? = (result as ApiResult.Error).exception.message

    @Test
    fun aCodeOtherThan200IsAnErrorWithTheServersMessage() = runBlocking {
        assertEquals("手机号格式不正确", message(source.getSMS(headers, "12345", "login")))
        assertEquals("token过期，请重新获取", message(source.login(headers, "13812345678", "1234")))
        assertEquals("Failed to get feedback反馈内容不能为空",
            message(source.feedback(FeedbackRequest().apply { contactInformation = "13812345678" })))
        // The rejected feedback must not have been stored by the backend.
        assertTrue(AppBackend.feedbacks().isEmpty())
    }

    @Test
    fun anUnreachableServerIsAnError() = runBlocking {
        // Binds an ephemeral port and closes it at once, which leaves a port where nothing
        // listens, so the connection is refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        // Points the data source at the closed port through the fudge.host property.
        System.setProperty("fudge.host", "http://127.0.0.1:$closedPort")
        try {
            val result = source.getSMS(headers, "13812345678", "login")
            assertTrue((result as ApiResult.Error).exception is IOException)
        } finally {
            // Sits in finally, so the servers are started again even when the assertion fails.
            LocalServers.start()
        }
    }
}
