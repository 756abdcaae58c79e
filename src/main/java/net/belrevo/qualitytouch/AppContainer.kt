package net.belrevo.qualitytouch

import android.content.Context
import net.belrevo.qualitytouch.core.QtSounds
import net.belrevo.qualitytouch.data.api.ApiClient
import net.belrevo.qualitytouch.data.content.ContentRepository
import net.belrevo.qualitytouch.data.distance.RoomClient

/**
 * Holds the app's shared services. The server address is the setting "server_base_url" in the
 * "qt_settings" prefs, so a run or a test can point the app at another server; without it the
 * build's SERVER_BASE_URL is used.
 */
class AppContainer(context: Context) {
    private val settings = context.getSharedPreferences("qt_settings", Context.MODE_PRIVATE)
    val apiClient = ApiClient(context, settings.getString("server_base_url", null) ?: BuildConfig.SERVER_BASE_URL)
    val roomClient = RoomClient(context, apiClient)
    val contentRepository = ContentRepository(context)
    val sounds = QtSounds(context)
}
