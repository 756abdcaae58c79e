/*
 * Opens guided practices from their module pages and plays them to the end or leaves them early.
 * Along the way it checks the consent gate, step navigation, timers, the night and paper palettes,
 * and the keep-screen-on window flag, which must be set during a session and cleared after it. The
 * private helpers chain on one Ui: start opens the exercise, consent ticks both pledges, and done
 * leaves the closing screen and checks the flag. Long waits call idle, which moves the paused
 * looper clock rather than waiting in real time.
 */
package net.belrevo.qualitytouch

import android.view.WindowManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Sessions and the four guided players, started from Übungen and a module. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h2400dp-xhdpi")
class SessionTest : AppTest() {
    /**
     * scrollTo moves the first vertically scrollable list 800 px at a time, so the module and the
     * exercise are found even below the fold.
     */
    private fun start(module: String, exercise: String): Ui =
        Ui.start().tap("Übungen").scrollTo(module).tap(module).waitFor("So übt ihr").scrollTo(exercise).tap(exercise)

    private fun consent(ui: Ui): Ui {
        ui.waitFor("Ein Ja, das sich gut anfühlt.")
        // The start button must stay disabled until both pledges are ticked, so it is checked
        // after none and after one.
        assertFalse(ui.enabled("Wir beginnen"))
        ui.tap("Wir sind beide freiwillig hier.")
        assertFalse(ui.enabled("Wir beginnen"))
        return ui.tap("Ein „Nein“ oder „Stopp“ ist jederzeit willkommen.").tap("Wir beginnen")
    }

    /**
     * Infix and binds tighter than !=, so this reads as (flags and FLAG_KEEP_SCREEN_ON) != 0.
     */
    private fun keepsScreenOn(ui: Ui) =
        ui.activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0

    private fun done(ui: Ui, module: String) {
        ui.waitFor("Schön, dass ihr euch Zeit genommen habt.").tap("Zurück zum Modul").waitFor(module)
        // The flag is polled for up to fifty 100 ms idles, and idling stops as soon as it is
        // clear, before the assertion.
        repeat(50) { if (keepsScreenOn(ui)) ui.idle(100) }
        assertFalse(keepsScreenOn(ui))
    }

    @Test
    fun stepsWithConsentBreathTimerHideAndDone() {
        val ui = start("Langsame Berührung", "Hände halten").waitFor("Wie tief möchtet ihr heute gehen?")
        listOf("Sanft", "Mittel", "Tief").forEach { ui.waitFor(it) }
        ui.tap("Tief")
        consent(ui).waitFor("SCHRITT 1 VON 4")
        assertTrue(keepsScreenOn(ui))
        // immersive modules run in the night palette
        assertEquals(0xFF211C19.toInt(), ui.idle(1_000).let { ui.pixel(5, 600) })
        assertFalse(ui.enabled("Zurück"))
        ui.tap("Weiter").waitFor("SCHRITT 2 VON 4").waitFor("Einatmen")
        // The test expects the breathing cue to move from Einatmen to Halten within 4.1 s of
        // looper time.
        ui.idle(4_100)
        ui.waitFor("Halten")
        ui.tap("Zurück").waitFor("SCHRITT 1 VON 4").tap("Weiter").tap("Weiter").waitFor("SCHRITT 3 VON 4").waitFor("1:30")
        // Tapping beside the time starts the countdown, so 1:30 goes away. The next tap beside the
        // current time pauses it, and four more seconds must leave the value unchanged.
        ui.tapBeside("1:30").waitGone("1:30")
        val timer = { ui.texts().first { it.matches(Regex("\\d:\\d\\d")) } }
        ui.tapBeside(timer())
        repeat(10) { ui.idle(100) }
        val paused = timer()
        repeat(40) { ui.idle(100) }
        assertEquals(paused, timer())
        // nth = 1 picks the second clickable node beside the title, which brings up the
        // tap-to-return screen.
        ui.tapBeside("HÄNDE HALTEN", nth = 1).waitFor("Tippen, um zurückzukehren")
        ui.tap("Tippen, um zurückzukehren").waitGone("Tippen, um zurückzukehren")
        ui.tap("Weiter").waitFor("SCHRITT 4 VON 4").tap("Abschließen")
        done(ui, "Langsame Berührung")
    }

    @Test
    fun sessionCanBeLeftAtTheGateAndInPaperPalette() {
        val ui = start("Rituale der Verbindung", "Abendrunde").waitFor("SCHRITT 1 VON 2")
        assertEquals(0xFFF3EBDF.toInt(), ui.idle(1_000).let { ui.pixel(5, 600) })
        // Leaving at the first step returns straight to the module page, without the closing
        // screen.
        ui.tapBeside("ABENDRUNDE").waitFor("So übt ihr")
        ui.scrollTo("Dankes-Notiz").tap("Dankes-Notiz").waitFor("SCHRITT 1 VON 1").tap("Abschließen")
        done(ui, "Rituale der Verbindung")
        ui.tapBeside("RITUALE · JOHN & JULIE GOTTMAN").scrollTo("Rad der Zustimmung").tap("Rad der Zustimmung").scrollTo("Ja, Nein, Vielleicht")
        ui.tap("Ja, Nein, Vielleicht").waitFor("Ein Ja, das sich gut anfühlt.").tap("Zurück").waitFor("So übt ihr")
    }

    @Test
    fun strokePacerRunsToItsEnd() {
        val ui = consent(start("Wissen & Streicheln", "Streichel-Pacer")).waitFor("Folgt dem Licht.")
        ui.tap("1 cm/s").waitFor("federleicht und ganz langsam").tap("Abschließen")
        done(ui, "Wissen & Streicheln")
    }

    @Test
    fun questionJourneyGoesThroughThreeLevels() {
        val ui = consent(start("Gegenseitiges Interview", "Fragen-Reise")).waitFor("Welcher Katalog passt zu euch?")
        assertEquals(listOf("Allgemein", "Alltag"), ui.texts().filter { it == "Allgemein" || it == "Alltag" })
        ui.tap("Alltag").waitFor("FRAGE 1 VON 2").waitFor("Wie sähe für dich ein perfekter Tag aus?")
        ui.tap("Weiter").waitFor("Worauf freust du dich in dieser Woche?").tap("Überspringen")
        // After the two level-one questions, one of them skipped, the journey offers level 2. A
        // third level follows before the closing screen.
        ui.waitFor("Möchtet ihr tiefer gehen?").waitFor("EBENE 2 · PERSÖNLICHER").tap("Tiefer gehen")
        ui.waitFor("Wofür bist du in deinem Leben am dankbarsten?").tap("Weiter").tap("Weiter")
        ui.tap("Tiefer gehen").waitFor("Was möchtest du mir schon lange sagen?").tap("Weiter").tap("Weiter")
        ui.waitFor("Ihr habt euch viel gezeigt.").tap("Abschließen")
        done(ui, "Gegenseitiges Interview")
    }

    @Test
    fun breathSyncCountsDownAndCloses() {
        val ui = consent(start("Langsame Berührung", "Synchroner Atem")).waitFor("Wie lange möchtet ihr atmen?")
        ui.tap("3 Minuten").waitFor("Einatmen")
        ui.idle(90_000)
        // After 90 s of the 3 minutes, the time shown starts with 1:3. Another 90.5 s then runs
        // past zero.
        ui.waitFor("1:3")
        ui.idle(90_500)
        ui.waitFor("Kommt langsam zurück.").tap("Abschließen")
        done(ui, "Langsame Berührung")
    }

    @Test
    fun wheelGamePlaysFourRounds() {
        val ui = consent(start("Rad der Zustimmung", "Drei-Minuten-Spiel")).waitFor("Wie lang soll eine Runde sein?")
        ui.tap("1 Minute")
        for (round in 1..4) {
            // After agreeing, each round shows a 1:00 timer, and 61 s of looper time run it out.
            // Only the fourth round ends with Abschließen.
            ui.waitFor("RUNDE $round VON 4").tap("Wir sind uns einig").waitFor("1:00")
            ui.idle(61_000)
            ui.waitFor("Sagt einander danke.").tap(if (round < 4) "Nächste Runde" else "Abschließen")
        }
        done(ui, "Rad der Zustimmung")
    }
}
