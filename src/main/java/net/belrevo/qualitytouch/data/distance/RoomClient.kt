/*
 * Connects this device to a shared room over server-sent events and posts outgoing signals back to
 * the same server. Calling connect opens a long-lived stream whose events update the status flow
 * (presence, denial) or are emitted on the events flow (touch signals, reactions, notes). The send
 * function posts JSON to a separate endpoint using the stored room code, so it only sends once
 * connect has set that code. The status and events flows are read-only views over private mutable
 * flows that only this class writes.
 */
package net.belrevo.qualitytouch.data.distance

import android.content.Context
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import net.belrevo.qualitytouch.data.api.ApiClient
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener
import okhttp3.sse.EventSources

class RoomClient(context: Context, private val api: ApiClient) {

    private val prefs = context.getSharedPreferences("qt_distance", Context.MODE_PRIVATE)
    private val json = Json { ignoreUnknownKeys = true }
    private val jsonMedia = "application/json; charset=utf-8".toMediaType()
    /**
     * A read timeout of zero disables OkHttp's read timeout, so an idle event stream stays open
     * instead of failing after the default interval.
     */
    private val sseClient = api.httpClient.newBuilder().readTimeout(0, TimeUnit.SECONDS).build()

    /** Stabile geräteweite Client-ID, einmal erzeugt und in den Prefs abgelegt. */
    val clientId: String = prefs.getString("client_id", null) ?: run {
        // The ID is generated only when the preference is missing, so every later instance on the
        // device reuses the same value.
        UUID.randomUUID().toString().also { prefs.edit().putString("client_id", it).apply() }
    }

    private val _status = MutableStateFlow<RoomStatus>(RoomStatus.Idle)
    val status = _status.asStateFlow()

    /**
     * tryEmit never suspends, so once 32 events are buffered for a slow collector further ones are
     * dropped; with no collector, events are not kept.
     */
    private val _events = MutableSharedFlow<RoomEvent>(extraBufferCapacity = 32)
    val events = _events.asSharedFlow()

    private var source: EventSource? = null
    var code: String? = null
        private set

    /** Raum beitreten/neu verbinden. */
    fun connect(roomCode: String) {
        // Cancels any previous stream and briefly sets Idle before the status moves to Connecting.
        disconnect()
        // Normalises input, e.g. " ab12 " becomes "AB12", which is both stored and sent in the
        // URL.
        val c = roomCode.trim().uppercase()
        code = c
        _status.value = RoomStatus.Connecting
        val request = Request.Builder()
            .url("${api.serverBaseUrl}/api/distanz/stream?code=$c&id=$clientId")
            .header("Accept", "text/event-stream")
            .build()
        source = EventSources.createFactory(sseClient).newEventSource(request, object : EventSourceListener() {
            override fun onEvent(eventSource: EventSource, id: String?, type: String?, data: String) {
                handleEvent(type ?: "", data)
            }
            override fun onFailure(eventSource: EventSource, t: Throwable?, response: Response?) {
                // A failure of an earlier, replaced stream, or after Idle or Denied, follows our own
                // cancel or a rejection and must not overwrite that status.
                if (eventSource !== source) return
                if (_status.value !is RoomStatus.Idle && _status.value !is RoomStatus.Denied) {
                    _status.value = RoomStatus.Error("Die Verbindung zum Raum ist abgerissen.")
                }
            }
            override fun onClosed(eventSource: EventSource) {
                // A normal close from the server returns only active states to Idle, so Error and
                // Denied stay visible.
                if (eventSource !== source) return
                if (_status.value is RoomStatus.Connecting || _status.value is RoomStatus.Waiting ||
                    _status.value is RoomStatus.Connected
                ) _status.value = RoomStatus.Idle
            }
        })
    }

    private fun handleEvent(type: String, raw: String) {
        // Unparseable or non-object data becomes an empty object, so each branch below falls back
        // to its defaults.
        val obj = runCatching { json.parseToJsonElement(raw).jsonObject }.getOrNull() ?: JsonObject(emptyMap())
        when (type) {
            "denied" -> {
                _status.value = RoomStatus.Denied(obj["reason"]?.jsonPrimitive?.content ?: "voll")
                // keepStatus keeps Denied; clearing source also makes the later failure or close
                // callbacks of this stream return early.
                disconnect(keepStatus = true)
            }
            "presence" -> {
                // A missing key counts as offline and yields Waiting.
                val partnerOnline = obj["partnerOnline"]?.jsonPrimitive?.boolean == true
                _status.value = if (partnerOnline) RoomStatus.Connected(true) else RoomStatus.Waiting
            }
            "signal" -> {
                // Signals whose kind gives no TouchSignal are ignored.
                TouchSignal.fromId(obj["kind"]?.jsonPrimitive?.content)?.let {
                    _events.tryEmit(RoomEvent.Signal(it))
                }
            }
            "reaction" -> _events.tryEmit(RoomEvent.Heart(obj["glyph"]?.jsonPrimitive?.content ?: "❤"))
            "note" -> obj["text"]?.jsonPrimitive?.content?.let { _events.tryEmit(RoomEvent.Note(it)) }
            "hello" -> _status.value = RoomStatus.Waiting
        }
    }

    fun disconnect(keepStatus: Boolean = false) {
        source?.cancel()
        source = null
        // The room code is left set, so send still targets the last room after disconnecting.
        if (!keepStatus) _status.value = RoomStatus.Idle
    }

    suspend fun send(event: String, data: JsonObject) {
        withContext(Dispatchers.IO) {
            // Without a prior connect there is no code and nothing is sent.
            val c = code ?: return@withContext
            val body = buildJsonObject {
                put("code", c)
                put("id", clientId)
                put("event", event)
                put("data", data)
            }
            val request = Request.Builder()
                .url("${api.serverBaseUrl}/api/distanz/signal")
                .post(body.toString().toRequestBody(jsonMedia))
                .build()
            // execute blocks, which is why this runs on the IO dispatcher; closing releases the
            // response, and any failure is swallowed without telling the caller.
            runCatching { api.httpClient.newCall(request).execute().close() }
        }
    }
}
