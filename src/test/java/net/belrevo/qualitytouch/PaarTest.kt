/*
 * Tests the pairing screen under Robolectric against the stub server, with partnerDevice acting as
 * the second phone. linked pairs the two devices: the app creates an invite, the partner redeems
 * the code read off the screen, and the test waits for the screen's polling to show the couple.
 * Most tests start from that linked state. The tests cover invites, redeeming, the account forms,
 * the daily moment, gestures and the inbox, and unlinking.
 */
package net.belrevo.qualitytouch

import android.content.Context
import android.os.Vibrator
import kotlinx.coroutines.runBlocking
import net.belrevo.qualitytouch.data.api.GestureKind
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h2400dp-xhdpi")
class PaarTest : AppTest() {
    /**
     * Starts the app and opens the Paar tab.
     */
    private fun openPaar(): Ui = Ui.start().tap("Paar")

    /** The app device creates the code, the partner device redeems it: both are linked. */
    private fun linked(partnerName: String = "Maya"): Pair<Ui, net.belrevo.qualitytouch.data.api.ApiClient> {
        // The partner gets its name before any code exists, so the couple header can show it.
        val partner = partnerDevice(partnerName)
        val ui = openPaar().tap("Code erstellen").waitFor("Einladung zurückziehen")
        // The partner redeems the code read from the tiles on the app's screen.
        val code = runBlocking { partner.redeem(codeOnScreen(ui)) }
        assertTrue(code.ok)
        // Idling 5 s lets the app's polling notice the link.
        ui.idle(5_000)
        ui.waitFor("Du & $partnerName")
        return ui to partner
    }

    /**
     * Joins the six tile texts after the label, so K, 7, M, Q, 2, R gives K7MQ2R.
     */
    private fun codeOnScreen(ui: Ui): String {
        val texts = ui.texts()
        val start = texts.indexOf("EUER EINLADUNGSCODE") + 1
        return texts.subList(start, start + 6).joinToString("")
    }

    @Test
    fun soloThenWaitingTurnsLinkedByPolling() {
        val ui = openPaar().waitFor("Code erstellen").waitFor("Du hast einen Code?")
        val partner = partnerDevice("Maya")
        ui.tap("Code erstellen").waitFor("Wir warten gemeinsam …")
        val code = codeOnScreen(ui)
        assertEquals(6, code.length)
        runBlocking { partner.redeem(code) }
        // The app only learns of the redemption by polling.
        ui.idle(5_000)
        ui.waitFor("Du & Maya").waitFor("Verbunden seit")
    }

    @Test
    fun offlineShowsRetry() {
        // With the server stopped, loading fails with the no-connection message, and a retry fails
        // the same way.
        server.stop()
        val ui = openPaar().waitFor("Gerade keine Verbindung.").tap("Erneut versuchen")
        ui.waitFor("Erneut versuchen")
    }

    @Test
    fun inviteCanBeWithdrawn() {
        val ui = openPaar().tap("Code erstellen").tap("Einladung zurückziehen")
        ui.waitFor("Code erstellen")
        assertFalse(ui.has("Wir warten gemeinsam …"))
    }

    @Test
    fun redeemLinksAndWrongCodeShowsDismissableNotice() {
        val partner = partnerDevice("Jonas")
        val invite = runBlocking { partner.createInvite() }
        val ui = openPaar()
        // Five characters keep the button disabled, while the six of "ZZZZZZ" enable it.
        assertFalse(ui.type("Code, z. B. K7MQ2R", "ABC12").enabled("Code einlösen"))
        ui.type("Code, z. B. K7MQ2R", "ZZZZZZ").tap("Code einlösen").waitFor("Diesen Code gibt es nicht.")
        ui.tap("Tippen zum Ausblenden").waitGone("Diesen Code gibt es nicht.")
        // A code typed in lower case still redeems the invite.
        ui.type("Code, z. B. K7MQ2R", invite.code!!.lowercase()).tap("Code einlösen").waitFor("Du & Jonas")
        // The link is checked from the partner's side as well.
        assertTrue(runBlocking { partner.me() }.couple!!.linked)
    }

    @Test
    fun accountRegisterSignOutSignIn() {
        val ui = openPaar().tap("Anmelden").waitFor("Neu hier?").tap("Neu hier?")
        ui.type("E-Mail", "lea@example.org").type("Passwort (mind. 8 Zeichen)", "geheim123")
        ui.tap("Konto anlegen").waitFor("Abmelden").tap("Abmelden")
        // the form is still open after signing out
        ui.tap("Ich habe ein Konto").type("E-Mail", "lea@example.org").type("Passwort (mind. 8 Zeichen)", "falsch123")
        ui.tap("Anmelden").waitFor("E-Mail oder Passwort stimmt nicht.").tap("Tippen zum Ausblenden")
        // the notice shifted the list, so the card starts closed again
        ui.tap("Anmelden").type("E-Mail", "lea@example.org").type("Passwort (mind. 8 Zeichen)", "geheim123")
        ui.tap("Anmelden").waitFor("Abmelden")
        assertTrue(ui.has("lea@example.org"))
    }

    @Test
    fun guestSecuresPlaceAndNameNudgeSaves() {
        val (ui, _) = linked()
        ui.waitFor("Wie dürfen wir dich nennen?").type("Dein Name", "Lea").tap("Speichern")
        ui.waitGone("Wie dürfen wir dich nennen?")
        // As a linked guest, the user creates an account through "Jetzt sichern", and the couple
        // stays linked.
        ui.tap("Jetzt sichern").type("E-Mail", "lea@example.org").type("Passwort (mind. 8 Zeichen)", "geheim123")
        ui.tap("Konto anlegen").waitFor("Abmelden").waitFor("Du & Maya")
    }

    @Test
    fun distanzCardOpensDistanz() {
        val (ui, _) = linked()
        ui.tap("Nähe auf Distanz").waitFor("Raum erstellen")
    }

    @Test
    fun momentShowsBothAnswersOnlyWhenBothAnswered() {
        val (ui, partner) = linked()
        ui.waitFor("MOMENT DES TAGES").type("Deine Antwort — nur für euch", "Beim Frühstück.").tap("Antwort teilen")
        ui.waitFor("Sobald Maya geantwortet hat, seht ihr beide Antworten zusammen.")
        // Seen from the partner, the app's answer stays null until the partner has answered too.
        assertNull(runBlocking { partner.moment() }.moment!!.partner.response)
        runBlocking { partner.respondMoment("Am Meer.") }
        // the next action reloads the state
        ui.type("Dein Name", "Lea").tap("Speichern").waitFor("Am Meer.").waitFor("Beim Frühstück.")
    }

    @Test
    fun mailboxGesturesNoteAndInbox() {
        val (ui, partner) = linked()
        val vibrator = RuntimeEnvironment.getApplication().getSystemService(Vibrator::class.java)
        ui.tap("Herzschlag").settle()
        // Herzschlag leaves a waveform on the vibrator.
        assertNotNull(shadowOf(vibrator).pattern)
        ui.tap("Kuss").settle()
        // A tap on Kuss leaves a 12 ms one-shot vibration.
        assertEquals(12L, shadowOf(vibrator).milliseconds)
        ui.tap("Umarmung").settle().tap("dich").settle()
        ui.type("Ein paar Worte …", "Bis heute Abend").tap("Senden").settle()
        val got = runBlocking { partner.inbox() }.inbox
        // The inbox is newest first: the note sent last is listed first.
        assertEquals(
            listOf(GestureKind.NOTE, GestureKind.DENK_AN_DICH, GestureKind.UMARMUNG, GestureKind.KUSS, GestureKind.HERZSCHLAG),
            got.map { GestureKind.fromId(it.kind) },
        )
        assertEquals("Bis heute Abend", got.first().body)
        assertTrue(got.all { it.unread })
        // Seven greetings numbered 0 to 6.
        repeat(7) { runBlocking { partner.sendGesture(GestureKind.KUSS, "Gruß $it") } }
        ui.tap("Kuss").waitFor("FÜR DICH HINTERLASSEN").waitFor("Gruß 6")
        assertTrue(ui.has("gerade eben"))
        // The newest greeting shows but the oldest does not, so the list holds fewer than seven
        // entries.
        assertFalse(ui.has("Gruß 0"))
    }

    @Test
    fun unlinkWithConfirmationUnlinksBoth() {
        val (ui, partner) = linked()
        ui.tap("Verbindung lösen").waitFor("Wirklich lösen?").tap("Abbrechen").waitGone("Wirklich lösen?")
        ui.tap("Verbindung lösen").tap("Ja, lösen").waitFor("Code erstellen")
        // After unlinking, the partner has no couple at all, not just an unlinked one.
        assertNull(runBlocking { partner.me() }.couple)
    }
}
