/*
 * Tests the distance screen end to end under Robolectric. The app runs against the stub server,
 * and extra ApiClient and RoomClient instances act as the partner or a third device. Helpers link
 * a partner as a couple, open the distance screen, enter rooms from other devices and poll for
 * state that changes in the background. Room clients entered here are collected in others and
 * disconnected after each test, and then the IO scope that collects flows is cancelled.
 */
package net.belrevo.qualitytouch

import android.os.Vibrator
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import net.belrevo.qualitytouch.data.api.ApiClient
import net.belrevo.qualitytouch.data.distance.RoomClient
import net.belrevo.qualitytouch.data.distance.RoomEvent
import net.belrevo.qualitytouch.data.distance.RoomStatus
import net.belrevo.qualitytouch.data.distance.TouchSignal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DistanzTest : AppTest() {
    /**
     * Collectors started here stop when leaveRooms cancels this scope.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * Every room client created through enter is added here so that leaveRooms can disconnect it.
     */
    private val others = mutableListOf<RoomClient>()

    @After
    fun leaveRooms() {
        // JUnit runs this subclass @After before AppTest's, so the rooms disconnect while the stub
        // server is still running.
        others.forEach { it.disconnect() }
        scope.cancel()
    }

    /** The app's device and a partner device, linked as a couple before the app starts. */
    private fun linkedPartner(name: String = "Maya"): ApiClient {
        // This client uses the app's own device id, so redeeming with it links the app itself.
        val app = ApiClient(RuntimeEnvironment.getApplication(), server.url)
        val partner = partnerDevice(name)
        // The app device redeems the partner's invite, and the test stops here unless ok is true.
        runBlocking { assertTrue(app.redeem(partner.createInvite().code!!).ok) }
        return partner
    }

    /**
     * Starts the app, taps the distance entry and waits for the room chooser.
     */
    private fun openDistanz(): Ui = Ui.start().tap("Verbunden über Distanz").waitFor("Raum erstellen")

    /**
     * Makes a room client with its own client id for api's device, tracks it for cleanup, then
     * connects it to code.
     */
    private fun enter(api: ApiClient, code: String): RoomClient = roomDevice(api).also { others += it; it.connect(code) }

    /**
     * Polls up to 200 times with a 25 ms sleep, about 5 s in all, and returns the first non-null
     * value. Idling the main looper between polls lets UI callbacks run.
     */
    private fun <T> waitUntil(what: String, value: () -> T?): T {
        repeat(200) { value()?.let { return it }; ShadowLooper.idleMainLooper(); Thread.sleep(25) }
        error("no $what")
    }

    /**
     * Finds a header such as "EUER RAUM · K7MQ2R" and returns the six characters after the
     * separator.
     */
    private fun roomCode(ui: Ui) =
        ui.texts().first { it.matches(Regex("EUER RAUM · [A-Z0-9]{6}")) }.removePrefix("EUER RAUM · ")

    @Test
    fun coupleShortcutOpensCoupleRoomAndNotifiesPartner() {
        val partner = linkedPartner()
        val ui = openDistanz().tap("Direkt mit Maya verbinden").waitFor("Wartet auf euch beide …")
        // With open set to false, the partner only fetches the couple room, which the app's
        // shortcut must already have opened.
        val code = runBlocking { partner.coupleRoom(false) }.code!!
        assertEquals(code, roomCode(ui).uppercase())
        // Opening the couple room leaves a notice in the partner's inbox.
        assertTrue(runBlocking { partner.inbox() }.inbox.any { it.body!!.contains("wartet in eurem Raum") })
        enter(partner, code)
        ui.waitFor("Maya ist da")
    }

    @Test
    fun coupleShortcutOnlyWhenLinkedAndRefusedOnceUnlinked() {
        // Without a couple, no text containing "verbinden" appears.
        assertFalse(openDistanz().has("verbinden"))
        val partner = linkedPartner()
        val ui = openDistanz().waitFor("Direkt mit Maya verbinden")
        // The partner unlinks while the app is open: the shortcut is still shown, but the server
        // refuses it.
        runBlocking { partner.leaveCouple() }
        ui.tap("Direkt mit Maya verbinden").waitFor("Dafür müsst ihr als Paar verbunden sein.")
        ui.tap("Dafür müsst ihr als Paar verbunden sein.").waitGone("Dafür müsst ihr als Paar verbunden sein.")
    }

    @Test
    fun createRoomShowsCodeTilesAndWaits() {
        val ui = openDistanz().tap("Raum erstellen").waitFor("Wartet auf euch beide …").waitFor("RAUM-CODE TEILEN")
        val code = roomCode(ui)
        assertEquals(6, code.length)
        val texts = ui.texts()
        val tiles = texts.indexOf("RAUM-CODE TEILEN") + 1
        // The tiles follow the label as one-character texts, so the code AB12CD shows as A, B, 1,
        // 2, C, D.
        assertEquals(code.map { it.toString() }, texts.subList(tiles, tiles + 6))
    }

    @Test
    fun joinByCodeAndItsErrors() {
        val other = partnerDevice()
        val code = runBlocking { other.createDistanceRoom() }.code
        enter(other, code)
        val ui = openDistanz()
        assertFalse(ui.type("Code", "AB1").enabled("Beitreten"))
        // Three characters keep the button disabled. "ZZZZ" can be tapped, and the server rejects
        // it as unknown.
        ui.type("Code", "ZZZZ").tap("Beitreten").waitFor("Diesen Raum gibt es nicht — prüft den Code.")
        // A code typed in lower case still finds the room.
        ui.scrollTo("Du hast einen Raum-Code?").type("Code", code.lowercase()).tap("Beitreten").waitFor("Dein Gegenüber ist da")

        val full = runBlocking { other.createDistanceRoom() }.code
        enter(other, full)
        // Two other devices take both seats of a fresh room.
        enter(partnerDevice(), full)
        ui.tapBeside("EUER RAUM · $code").tap("Verbunden über Distanz")
        ui.scrollTo("Du hast einen Raum-Code?").type("Code", full).tap("Beitreten").waitFor("In diesem Raum seid ihr schon zu zweit.")
    }

    @Test
    fun thirdDeviceOnTheStreamIsDenied() {
        val partner = linkedPartner()
        val code = runBlocking { partner.coupleRoom(true) }.code!!
        enter(partner, code)
        val third = enter(partnerDevice(), code)
        // Waits until the third device holds a seat, so the app arriving later is the one turned
        // away.
        waitUntil("second seat") { third.status.value.takeIf { it is RoomStatus.Waiting || it is RoomStatus.Connected } }
        val ui = openDistanz().tap("Direkt mit Maya verbinden").waitFor("In diesem Raum seid ihr schon zu zweit.")
        assertTrue(ui.has("Raum erstellen"))
    }

    @Test
    fun connectingAgainKeepsTheNewStreamsStatus() {
        val other = partnerDevice()
        val code = runBlocking { other.createDistanceRoom() }.code
        val room = enter(other, code)
        waitUntil("seat") { room.status.value.takeIf { it == RoomStatus.Waiting } }
        val seen = Collections.synchronizedList(mutableListOf<RoomStatus>())
        // Unconfined records each status on the thread that emits it, in order.
        scope.launch(Dispatchers.Unconfined) { room.status.collect { seen += it } }
        room.connect(code)
        // Waits for a Waiting after the first recorded value, which is the seat of the new stream.
        waitUntil("new seat") { seen.takeIf { RoomStatus.Waiting in it.drop(1) } }
        // Gives the old stream time to end, so any late error it posted would show up in seen.
        Thread.sleep(300)
        assertFalse(seen.toString(), seen.any { it is RoomStatus.Error })
        assertEquals(RoomStatus.Waiting, room.status.value)
    }

    @Test
    fun liveSignalsHeartsAndNotesReachTheOtherDevice() {
        val partner = linkedPartner()
        val ui = openDistanz().tap("Raum erstellen").waitFor("Wartet auf euch beide …")
        val code = roomCode(ui)
        val other = enter(partner, code)
        val got = Collections.synchronizedList(mutableListOf<RoomEvent>())
        scope.launch { other.events.collect { got += it } }
        ui.waitFor("Maya ist da")

        ui.tap("Kuss").tap("❤ Herz schweben lassen")
        ui.type("Liebesnotiz …", "Bis gleich").tap("Senden")
        waitUntil("three events") { got.takeIf { it.size == 3 } }
        // Compared as a set because the three events can arrive in any order.
        assertEquals(setOf(RoomEvent.Signal(TouchSignal.KUSS), RoomEvent.Heart("❤"), RoomEvent.Note("Bis gleich")), got.toSet())
        waitUntil("journal") { server.journal().takeIf { it == listOf("Bis gleich") } }

        val vibrator = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Vibrator::class.java))
        // The partner sends a raw umarmung signal. The app shows it and plays the 320 ms one-shot
        // vibration.
        runBlocking { other.send("signal", buildJsonObject { put("kind", "umarmung") }) }
        ui.waitFor("Ich halte dich").waitFor("◯")
        assertEquals(320L, vibrator.milliseconds)
        // Idling 2.6 s lets the hug overlay disappear.
        ui.idle(2600)
        ui.waitGone("Ich halte dich")

        runBlocking { other.send("reaction", buildJsonObject { put("glyph", "❤") }) }
        // A heart reaction plays the waveform 0, 45, 110, 70. Each poll idles the UI for 20 ms
        // while waiting for it.
        waitUntil("heartbeat") { ui.idle(20); vibrator.pattern?.takeIf { it.contentEquals(longArrayOf(0, 45, 110, 70)) } }

        runBlocking { other.send("note", buildJsonObject { put("text", "Ich denk an dich") }) }
        ui.waitFor("FÜR DICH").waitFor("Ich denk an dich").tap("Danke ❤").waitGone("FÜR DICH")
    }

    @Test
    fun videoCardLeavesRoomAndOpensVideoPage() {
        val ui = openDistanz().tap("Raum erstellen").waitFor("Wartet auf euch beide …")
        val code = roomCode(ui)
        ui.tap("Euer Videoraum — mit Feder-Streicheln").waitFor("Raum erstellen")
        val intent = shadowOf(ui.activity).nextStartedActivity
        // The page is the server base URL plus /distanz/koppeln, with the room code as join.
        assertEquals("${server.url}/distanz/koppeln?join=$code", intent.data.toString())
    }

    @Test
    fun backLeavesRoomAndReturns() {
        val other = partnerDevice()
        val ui = openDistanz().tap("Raum erstellen").waitFor("Wartet auf euch beide …")
        val room = enter(other, roomCode(ui))
        ui.waitFor("Dein Gegenüber ist da")
        // Leaving returns to the distance start screen, whose heading is shown in upper case.
        ui.tapBeside("EUER RAUM · ${roomCode(ui)}").waitFor("Zwei Wege, eine Nähe".uppercase())
        // The partner's client falls back to Waiting once the app has left.
        waitUntil("partner alone") { room.status.value.takeIf { it == RoomStatus.Waiting } }
    }
}
