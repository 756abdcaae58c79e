package net.belrevo.qualitytouch

import android.content.Context
import kotlinx.coroutines.runBlocking
import net.belrevo.qualitytouch.data.api.ApiClient
import net.belrevo.qualitytouch.data.distance.RoomClient
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import stubs.StubServer

/** Starts the backend stand-in and points the app's server setting at it, as the start command does. */
abstract class AppTest {
    lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer.start()
        RuntimeEnvironment.getApplication().getSharedPreferences("qt_settings", Context.MODE_PRIVATE)
            .edit().putString("server_base_url", server.url).commit()
    }

    @After
    fun stopServer() {
        Ui.close()
        server.stop()
    }

    /** Another device: an ApiClient with a device id of its own; the app's id stays in the prefs. */
    fun partnerDevice(name: String? = null): ApiClient {
        val context = RuntimeEnvironment.getApplication()
        val prefs = context.getSharedPreferences("qt_api", Context.MODE_PRIVATE)
        val appId = prefs.getString("device_id", null)
        prefs.edit().clear().commit()
        val partner = ApiClient(context, server.url)
        prefs.edit().clear().apply { if (appId != null) putString("device_id", appId) }.commit()
        if (name != null) runBlocking { partner.createInvite(); partner.setName(name); partner.leaveCouple() }
        return partner
    }

    /** Another device's room client, with a client id of its own. */
    fun roomDevice(api: ApiClient): RoomClient {
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("qt_distance", Context.MODE_PRIVATE)
        val appId = prefs.getString("client_id", null)
        prefs.edit().clear().commit()
        val room = RoomClient(RuntimeEnvironment.getApplication(), api)
        prefs.edit().clear().apply { if (appId != null) putString("client_id", appId) }.commit()
        return room
    }
}
