// Stand-in for the app's backend, which cannot be had here: a small HTTP server on loopback that
// keeps everything in memory. It serves the calls that ApiClient and RoomClient make: sessions per
// device, accounts, couples with invite codes, names, gestures, the moment of the day, the couple's
// journal and the Distanz rooms with their event stream. Tests and the start command run it in
// their own process.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class StubServer private constructor(private val server: HttpServer) {
    val url: String get() = "http://127.0.0.1:${server.address.port}"

    private class User(val id: String, var name: String?, var email: String? = null, var password: String? = null) {
        val isGuest get() = email == null
    }

    private class Couple(val id: String, val inviter: User, var code: String?, val expiresAt: Long) {
        var partner: User? = null
        var since: Long? = null
        var roomCode: String? = null
        val answers = mutableMapOf<String, MutableMap<String, String>>() // day -> user id -> answer
        val journal = mutableListOf<String>()
        fun other(u: User) = if (u === inviter) partner else inviter
    }

    private class Gesture(val id: String, val to: User, val from: User, val kind: String, val body: String?, val at: Long) {
        var unread = true
    }

    /** A Distanz room: up to two seats, each held by a client id, online while its stream is open. */
    private class Room(val code: String) {
        val seats = mutableListOf<String>()
        val streams = mutableMapOf<String, LinkedBlockingQueue<String>>()
    }

    private val lock = Any()
    private val sessions = mutableMapOf<String, User>() // device id -> user
    private val users = mutableListOf<User>()
    private val couples = mutableListOf<Couple>()
    private val gestures = mutableListOf<Gesture>()
    private val rooms = mutableMapOf<String, Room>()
    private val json = Json { ignoreUnknownKeys = true }

    private val prompts = listOf(
        "Wann hast du dich diese Woche von mir gesehen gefühlt?",
        "Welche kleine Geste von mir freut dich jedes Mal?",
        "Woran denkst du gern zurück, wenn du an unseren Anfang denkst?",
        "Was würdest du heute gern mit mir teilen?",
    )

    fun stop() = server.stop(0)

    /** The notes kept in the couples' journals. */
    fun journal(): List<String> = synchronized(lock) { couples.flatMap { it.journal } }

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path
            val query = ex.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
                .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
            if (path == "/api/distanz/stream") return stream(ex, query["code"].orEmpty(), query["id"].orEmpty())
            if (path == "/distanz/koppeln") {
                return send(ex, 200, "<html><body><h1>Videoraum ${query["join"].orEmpty()}</h1></body></html>", "text/html")
            }
            val body = ex.requestBody.readBytes().decodeToString()
            val input = if (body.isBlank()) JsonObject(emptyMap()) else json.parseToJsonElement(body).jsonObject
            val device = ex.requestHeaders.getFirst("X-Device-Id").orEmpty()
            val out = synchronized(lock) { route(path, device, input, query) }
            if (out == null) send(ex, 404, """{"error":"Unbekannter Pfad."}""") else send(ex, 200, out.toString())
        } catch (e: Exception) {
            runCatching { send(ex, 500, """{"error":"Interner Fehler."}""") }
        }
    }

    private fun send(ex: HttpExchange, status: Int, text: String, type: String = "application/json; charset=utf-8") {
        val bytes = text.toByteArray()
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun JsonObject.str(key: String) = (this[key] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content

    private fun route(path: String, device: String, input: JsonObject, query: Map<String, String>): JsonObject? {
        val me = sessions[device]
        fun guest(): User = me ?: User(UUID.randomUUID().toString(), null).also { users += it; sessions[device] = it }
        return when (path) {
            "/api/me" -> buildJsonObject {
                put("authed", me != null)
                if (me != null) put("user", userJson(me))
                me?.let { coupleOf(it) }?.let { c ->
                    put("couple", buildJsonObject {
                        put("coupled", true)
                        put("linked", c.partner != null)
                        put("pendingCode", if (c.partner == null) c.code else null)
                        put("partnerName", c.other(me)?.name)
                        put("since", c.since)
                    })
                }
            }
            "/api/paar/invite" -> {
                val u = guest()
                val c = coupleOf(u)
                when {
                    c?.partner != null -> fail("Ihr seid schon verbunden.")
                    c != null -> buildJsonObject { put("ok", true); put("code", c.code); put("expiresAt", c.expiresAt) }
                    else -> {
                        val n = Couple(UUID.randomUUID().toString(), u, newCode(), now() + 14L * 24 * 3600 * 1000)
                        couples += n
                        buildJsonObject { put("ok", true); put("code", n.code); put("expiresAt", n.expiresAt) }
                    }
                }
            }
            "/api/paar/redeem" -> {
                val code = input.str("code").orEmpty().trim().uppercase()
                val c = couples.firstOrNull { it.code == code && it.partner == null }
                val u = guest()
                when {
                    c == null -> fail("Diesen Code gibt es nicht.")
                    c.expiresAt < now() -> fail("Dieser Code ist abgelaufen.")
                    c.inviter === u -> fail("Das ist dein eigener Code.")
                    coupleOf(u)?.partner != null -> fail("Du bist schon mit jemandem verbunden.")
                    else -> {
                        coupleOf(u)?.let { couples -= it } // an own open invite is withdrawn
                        c.partner = u
                        c.since = now()
                        c.code = null
                        buildJsonObject { put("ok", true); put("partnerName", c.inviter.name) }
                    }
                }
            }
            "/api/paar/leave" -> {
                me?.let { coupleOf(it) }?.let { couples -= it }
                ok()
            }
            "/api/auth/login" -> {
                val u = users.firstOrNull { it.email == input.str("email")?.trim()?.lowercase() && it.password == input.str("password") }
                if (u == null) fail("E-Mail oder Passwort stimmt nicht.")
                else { sessions[device] = u; buildJsonObject { put("ok", true); put("user", userJson(u)) } }
            }
            "/api/auth/register" -> {
                val email = input.str("email")?.trim()?.lowercase().orEmpty()
                val password = input.str("password").orEmpty()
                when {
                    "@" !in email -> fail("Bitte gib eine gültige E-Mail an.")
                    password.length < 8 -> fail("Das Passwort braucht mindestens 8 Zeichen.")
                    users.any { it.email == email } -> fail("Für diese E-Mail gibt es schon ein Konto.")
                    else -> {
                        val upgraded = me?.isGuest == true
                        val u = if (upgraded) me!! else User(UUID.randomUUID().toString(), null).also { users += it }
                        u.email = email
                        u.password = password
                        input.str("name")?.let { u.name = it }
                        sessions[device] = u
                        buildJsonObject { put("ok", true); put("user", userJson(u)); put("upgraded", upgraded) }
                    }
                }
            }
            "/api/auth/logout" -> { sessions.remove(device); ok() }
            "/api/me/name" -> {
                val name = input.str("name")?.trim().orEmpty()
                when {
                    me == null -> fail("Du bist nicht angemeldet.")
                    name.isEmpty() -> fail("Der Name ist leer.")
                    else -> { me.name = name.take(40); ok() }
                }
            }
            "/api/paar/inbox" -> {
                val mine = gestures.filter { it.to === me }.sortedByDescending { it.at }
                val out = buildJsonObject {
                    put("ok", me != null)
                    put("inbox", buildJsonArray { mine.forEach { add(gestureJson(it)) } })
                }
                mine.forEach { it.unread = false } // read once they were delivered
                out
            }
            "/api/paar/gesture" -> {
                val partner = me?.let { coupleOf(it) }?.other(me)
                if (partner == null) buildJsonObject { put("ok", false); put("reason", "not_linked") }
                else {
                    val g = Gesture(UUID.randomUUID().toString(), partner, me, input.str("kind") ?: "denkanDich", input.str("body"), now())
                    gestures += g
                    buildJsonObject { put("ok", true); put("gesture", gestureJson(g)) }
                }
            }
            "/api/paar/moment" -> {
                val c = me?.let { coupleOf(it) }?.takeIf { it.partner != null }
                    ?: return buildJsonObject { put("ok", false); put("reason", "not_linked") }
                val day = LocalDate.now().toString()
                val answers = c.answers.getOrPut(day) { mutableMapOf() }
                val partner = c.other(me)!!
                if (input.containsKey("response")) {
                    val text = input.str("response")?.trim().orEmpty()
                    if (text.isEmpty()) return fail("Die Antwort ist leer.")
                    answers[me.id] = text.take(1200)
                    return ok()
                }
                val both = answers.containsKey(me.id) && answers.containsKey(partner.id)
                buildJsonObject {
                    put("ok", true)
                    put("moment", buildJsonObject {
                        put("prompt", buildJsonObject { put("text", prompts[(LocalDate.now().toEpochDay() % prompts.size).toInt()]) })
                        put("day", day)
                        put("mine", buildJsonObject { put("done", answers.containsKey(me.id)); put("response", answers[me.id]) })
                        put("partner", buildJsonObject {
                            put("done", answers.containsKey(partner.id))
                            put("response", if (both) answers[partner.id] else null)
                        })
                        put("bothDone", both)
                    })
                }
            }
            "/api/paar/journal" -> {
                val c = me?.let { coupleOf(it) }?.takeIf { it.partner != null }
                if (c == null) fail("Dafür müsst ihr als Paar verbunden sein.")
                else { c.journal += input.str("text").orEmpty(); ok() }
            }
            "/api/distanz/couple" -> {
                val c = me?.let { coupleOf(it) }?.takeIf { it.partner != null }
                if (c != null && c.roomCode == null && input["open"]?.jsonPrimitive?.booleanOrNull == true) {
                    c.roomCode = newRoom().code
                }
                buildJsonObject {
                    put("linked", c != null)
                    put("code", c?.roomCode)
                    put("partnerName", c?.other(me!!)?.name)
                }
            }
            "/api/distanz/notify" -> {
                val c = me?.let { coupleOf(it) }?.takeIf { it.partner != null }
                if (c == null) fail("Dafür müsst ihr als Paar verbunden sein.")
                else {
                    gestures += Gesture(UUID.randomUUID().toString(), c.other(me)!!, me, "denkanDich",
                        "${me.name ?: "Dein Lieblingsmensch"} wartet in eurem Raum auf dich.", now())
                    ok()
                }
            }
            "/api/distanz/rooms" -> buildJsonObject { put("code", newRoom().code) }
            "/api/distanz/rooms/check" -> {
                val room = rooms[query["code"].orEmpty()]
                buildJsonObject { put("exists", room != null); put("full", room != null && room.seats.size >= 2) }
            }
            "/api/distanz/signal" -> {
                val room = rooms[input.str("code").orEmpty()]
                val id = input.str("id").orEmpty()
                if (room == null || id !in room.seats) return fail("Nicht in diesem Raum.")
                val data = (input["data"] as? JsonObject) ?: JsonObject(emptyMap())
                room.streams.filterKeys { it != id }.values.forEach { it += event(input.str("event").orEmpty(), data) }
                ok()
            }
            else -> null
        }
    }

    /** The event stream of a room seat: hello, presence, the relayed events, or denied. */
    private fun stream(ex: HttpExchange, code: String, id: String) {
        val queue = LinkedBlockingQueue<String>()
        val admitted = synchronized(lock) {
            val room = rooms[code]
            when {
                room == null -> { queue += event("denied", buildJsonObject { put("reason", "unbekannt") }); null }
                id !in room.seats && room.seats.size >= 2 -> { queue += event("denied", buildJsonObject { put("reason", "voll") }); null }
                else -> {
                    if (id !in room.seats) room.seats += id
                    room.streams[id] = queue
                    queue += event("hello", buildJsonObject { put("code", code) })
                    presence(room)
                    room
                }
            }
        }
        ex.responseHeaders.add("Content-Type", "text/event-stream")
        ex.sendResponseHeaders(200, 0)
        val out = ex.responseBody
        try {
            if (admitted == null) {
                out.write(queue.take().toByteArray())
                out.flush()
                return
            }
            while (true) {
                // A comment line every second finds a closed connection.
                val next = queue.poll(1, TimeUnit.SECONDS) ?: ": ping\n\n"
                out.write(next.toByteArray())
                out.flush()
            }
        } catch (e: IOException) {
            // the client left
        } finally {
            if (admitted != null) synchronized(lock) {
                if (admitted.streams[id] === queue) admitted.streams.remove(id)
                presence(admitted)
            }
            runCatching { out.close() }
        }
    }

    private fun presence(room: Room) {
        room.streams.forEach { (id, q) ->
            q += event("presence", buildJsonObject { put("partnerOnline", room.streams.keys.any { it != id }) })
        }
    }

    private fun event(name: String, data: JsonElement) = "event: $name\ndata: $data\n\n"

    private fun newRoom() = Room(newCode()).also { rooms[it.code] = it }

    private fun newCode(): String {
        val chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        while (true) {
            val code = (1..6).map { chars.random() }.joinToString("")
            if (couples.none { it.code == code } && code !in rooms) return code
        }
    }

    private fun coupleOf(u: User) = couples.firstOrNull { it.inviter === u || it.partner === u }
    private fun now() = System.currentTimeMillis()
    private fun ok() = buildJsonObject { put("ok", true) }
    private fun fail(error: String) = buildJsonObject { put("ok", false); put("error", error) }

    private fun userJson(u: User) = buildJsonObject {
        put("id", u.id); put("email", u.email); put("name", u.name); put("isGuest", u.isGuest)
    }

    private fun gestureJson(g: Gesture) = buildJsonObject {
        put("id", g.id); put("kind", g.kind); put("body", g.body); put("fromId", g.from.id)
        put("fromName", g.from.name); put("createdAt", g.at); put("unread", g.unread)
    }

    companion object {
        /** Starts on a free loopback port. */
        fun start(): StubServer {
            val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
            val stub = StubServer(http)
            http.createContext("/") { stub.handle(it) }
            http.executor = Executors.newCachedThreadPool { r -> Thread(r).apply { isDaemon = true } }
            http.start()
            return stub
        }
    }
}
