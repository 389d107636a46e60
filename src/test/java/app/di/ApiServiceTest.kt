package app.di

import com.pelnovia.ChannelConfig
import com.pelnovia.VersionInfo
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.AppBackend
import stubs.server.LocalServers

/** The backend calls the screens make straight through the client, without a repository. */
@RunWith(RobolectricTestRunner::class)
class ApiServiceTest {
    private lateinit var host: String

    @Before
    fun setUp() {
        host = LocalServers.start()
        AppBackend.reset()
    }

    private val api get() = ItemChildClickListener(1).apiService

    @Test
    fun versionCheckReturnsTheStoredConfig() = runBlocking {
        val url = AppBackend.setVersion("2.1.0", "新版本", ByteArray(4))
        val response = api.configInfoList(ChannelConfig().apply {
            appSource = "rtxj"; channelName = "official"; configKey = "version_message_info"
        })
        assertEquals(200, response.code)
        assertEquals(1, response.data!!.status)
        val version = Gson().fromJson(response.data!!.configValue, VersionInfo::class.java)
        assertEquals("2.1.0", version.versionId)
        assertEquals(url, version.downloadUrl)
    }

    @Test
    fun agreementListPointsAtPagesOfTheServer() = runBlocking {
        val response = api.getConfig()
        assertEquals(200, response.code)
        assertEquals(listOf(1, 2, 7, 8), response.data!!.map { it.protocolType })
        assertTrue(response.data!!.all { it.protocolUrl!!.startsWith("$host/h5/") })
    }

    @Test
    fun touristTokenIsIssuedOncePerDevice() = runBlocking {
        val first = api.touristsRegisterOrGetInfo(mapOf("appSource" to "rtxj", "reqimei" to "dev1"), "dev1").data!!.token!!
        assertTrue(AppBackend.isIssued(first))
        val again = api.touristsRegisterOrGetInfo(mapOf("appSource" to "rtxj", "reqimei" to "dev1", "token" to first), "dev1")
        assertEquals(first, again.data!!.token)
    }
}
