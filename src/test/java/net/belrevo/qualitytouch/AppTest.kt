package net.belrevo.qualitytouch

import android.content.Context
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
    fun stopServer() = server.stop()
}
