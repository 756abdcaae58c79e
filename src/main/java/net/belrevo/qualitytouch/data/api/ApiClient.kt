/*
 * Sends every backend request through one path. Each public method names an endpoint and a
 * response serializer, get or post builds the full URL, and call sends the request on the IO
 * dispatcher with the device id header and then decodes the body. Connection failures, error
 * statuses and bodies that do not decode all leave as ApiException with a German message for the
 * UI. The device id is read from the prefs, or created and stored there, once when the client is
 * built. Two clients on one device therefore share it unless the prefs are cleared in between.
 */
package net.belrevo.qualitytouch.data.api

import android.content.Context
import java.io.IOException
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The backend's HTTP calls. The server keeps one session per device, named by a device id that
 * is made once and kept in the prefs. Every failed call (no connection, an error status, a body
 * that does not decode) throws [ApiException].
 */
class ApiClient(context: Context, val serverBaseUrl: String) {

    /**
     * In the code shown, these prefs hold only the device id.
     */
    private val prefs = context.getSharedPreferences("qt_api", Context.MODE_PRIVATE)
    /**
     * ignoreUnknownKeys lets the server send extra fields without breaking the response classes.
     */
    private val json = Json { ignoreUnknownKeys = true }
    private val jsonMedia = "application/json; charset=utf-8".toMediaType()

    /**
     * Connecting gives up after 10 s and reading after 15 s. Both timeouts are IOExceptions, so
     * they turn into the no-connection message.
     */
    val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    /**
     * Read once per client instance. If no id is stored, a random UUID is made and written
     * asynchronously with apply.
     */
    private val deviceId: String = prefs.getString("device_id", null) ?: run {
        UUID.randomUUID().toString().also { prefs.edit().putString("device_id", it).apply() }
    }

    suspend fun me() = get("/api/me", MeResponse.serializer())
    suspend fun inbox() = get("/api/paar/inbox", InboxResponse.serializer())
    suspend fun moment() = get("/api/paar/moment", MomentResponse.serializer())
    suspend fun createInvite() = post("/api/paar/invite", InviteResponse.serializer())
    /**
     * The code is sent exactly as given. Unlike checkDistanceRoom, it is not trimmed or
     * upper-cased here.
     */
    suspend fun redeem(code: String) =
        post("/api/paar/redeem", RedeemResponse.serializer(), buildJsonObject { put("code", code) })
    suspend fun leaveCouple() = post("/api/paar/leave", SimpleResponse.serializer())

    suspend fun login(email: String, password: String) = post(
        "/api/auth/login", AuthResponse.serializer(),
        buildJsonObject { put("email", email); put("password", password) },
    )

    /**
     * A null name goes out as a JSON null value.
     */
    suspend fun register(email: String, password: String, name: String?) = post(
        "/api/auth/register", AuthResponse.serializer(),
        buildJsonObject { put("email", email); put("password", password); put("name", name) },
    )

    suspend fun logout() = post("/api/auth/logout", SimpleResponse.serializer())
    suspend fun setName(name: String) =
        post("/api/me/name", SimpleResponse.serializer(), buildJsonObject { put("name", name) })

    /**
     * The gesture's id goes as kind, and the optional text goes as body, which is JSON null when
     * absent.
     */
    suspend fun sendGesture(kind: GestureKind, text: String?) = post(
        "/api/paar/gesture", SendGestureResponse.serializer(),
        buildJsonObject { put("kind", kind.id); put("body", text) },
    )

    suspend fun respondMoment(text: String) =
        post("/api/paar/moment", SimpleResponse.serializer(), buildJsonObject { put("response", text) })

    /** The couple's fixed distance room; [open] creates it when it does not exist yet. */
    suspend fun coupleRoom(open: Boolean) =
        post("/api/distanz/couple", RoomInfoResponse.serializer(), buildJsonObject { put("open", open) })

    suspend fun notifyPartnerInRoom() = post("/api/distanz/notify", SimpleResponse.serializer())
    suspend fun createDistanceRoom() = post("/api/distanz/rooms", CreateRoomResponse.serializer())
    /**
     * This is the only call that uses a query parameter. The code is trimmed and upper-cased, so "
     * ab12cd " becomes "AB12CD", and the URL builder encodes it. A null body makes it a GET.
     */
    suspend fun checkDistanceRoom(code: String) = call(
        "${serverBaseUrl}/api/distanz/rooms/check".toHttpUrl().newBuilder()
            .addQueryParameter("code", code.trim().uppercase()).build().toString(),
        CheckRoomResponse.serializer(), null,
    )

    suspend fun saveNoteToJournal(text: String) =
        post("/api/paar/journal", SimpleResponse.serializer(), buildJsonObject { put("text", text) })

    private suspend fun <T> get(path: String, serializer: KSerializer<T>) =
        call(serverBaseUrl + path, serializer, null)

    /**
     * The default is an empty JSON object, so a call without fields still sends "{}" as a POST.
     */
    private suspend fun <T> post(path: String, serializer: KSerializer<T>, body: JsonObject = JsonObject(emptyMap())) =
        call(serverBaseUrl + path, serializer, body)

    private suspend fun <T> call(url: String, serializer: KSerializer<T>, body: JsonObject?): T =
        withContext(Dispatchers.IO) {
            // A null body leaves the builder's default GET method, and any body makes the request
            // a POST.
            val request = Request.Builder().url(url).header("X-Device-Id", deviceId)
                .apply { if (body != null) post(body.toString().toRequestBody(jsonMedia)) }
                .build()
            val text = try {
                // use closes the response on every path, including the throw below.
                httpClient.newCall(request).execute().use { response ->
                    val text = response.body?.string().orEmpty()
                    if (!response.isSuccessful) {
                        // For example, a 500 response with body {"error":"X"} yields "X". An empty
                        // or non-JSON body yields the fallback text with the status code.
                        throw ApiException(errorText(text) ?: "Der Server antwortet gerade nicht (${response.code}).")
                    }
                    text
                }
            } catch (e: ApiException) {
                throw e
            } catch (e: IOException) {
                throw ApiException("Gerade keine Verbindung.")
            }
            // Decoding runs on the text already read, after the response is closed.
            try {
                json.decodeFromString(serializer, text)
            } catch (e: SerializationException) {
                throw ApiException("Unerwartete Antwort vom Server.")
            }
        }

    /**
     * runCatching turns every failure into null: a body that is not JSON, not an object, has no
     * error key, or has an error that is not a primitive.
     */
    private fun errorText(body: String): String? = runCatching {
        (json.parseToJsonElement(body) as JsonObject)["error"]?.jsonPrimitive?.content
    }.getOrNull()
}
