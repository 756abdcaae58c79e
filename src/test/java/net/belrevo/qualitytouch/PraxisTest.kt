/*
 * Walks the Heute, Übungen and module screens of the launched app through the Ui helper, which
 * idles the main looper until a text appears or vanishes. Each test chains taps and waits on one
 * Ui, so every step starts from the screen the one before left. A text that does not show within
 * eight seconds fails the test with the screen's texts.
 */
package net.belrevo.qualitytouch

import net.belrevo.qualitytouch.data.content.featuredModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Heute, Übungen and Modul with the shipped module content. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h2400dp-xhdpi")
class PraxisTest : AppTest() {
    @Test
    fun heuteCardsOpenTheirPlaces() {
        val ui = Ui.start().waitFor("KLEINE GESTE FÜR HEUTE")
        // Any one of these three gesture titles is accepted, so the test does not depend on which
        // gesture the card shows.
        assertTrue(listOf("Sechs-Sekunden-Kuss", "Bewusste Begrüßung", "Wochengespräch").any { ui.has(it) })
        ui.tap("KLEINE GESTE FÜR HEUTE").waitFor("Rituale der Verbindung").waitFor("Kleine Zuwendungen")
        // tapBeside clicks a clickable node beside the header text, which here leads back to
        // Heute, as the next wait shows.
        ui.tapBeside("RITUALE · JOHN & JULIE GOTTMAN").waitFor("HEUTE FÜR EUCH")
        val featured = featuredModule()
        ui.tap("HEUTE FÜR EUCH").waitFor(featured.tagline).waitFor("So übt ihr")
        // The module header is the category label and the source joined by " · " in upper case.
        ui.tapBeside("${featured.category.label} · ${featured.source}".uppercase()).waitFor("KLEINE GESTE FÜR HEUTE")
        ui.tap("Zu zweit, am selben Ort").waitFor("EURE ÜBUNGEN")
        ui.tap("Heute").tap("Verbunden über Distanz").waitFor("Raum erstellen")
    }

    @Test
    fun uebungenFiltersByFormatAndOpensModule() {
        val ui = Ui.start().tap("Übungen").waitFor("EURE ÜBUNGEN")
        val order = listOf("BERÜHRUNG", "NÄHE", "GESPRÄCH", "RITUALE", "DISTANZ", "WISSEN")
        // texts() follows the semantics tree, so the filter keeps on-screen order and checks that
        // all six categories show in this sequence.
        assertEquals(order, ui.texts().filter { it in order })
        // Waiting for a module to vanish makes sure the filter has redrawn the list before the
        // categories are read; a second tap on the same chip clears the filter again.
        ui.tap("Auf Distanz").waitGone("Rad der Zustimmung")
        assertEquals(listOf("GESPRÄCH", "DISTANZ"), ui.texts().filter { it in order })
        ui.tap("Auf Distanz").waitFor("Rad der Zustimmung")
        ui.tap("Solo").waitGone("Gegenseitiges Interview")
        assertTrue(ui.has("Langsame Berührung"))
        // the filtered module opens with a practice of the chosen format
        ui.tap("Rad der Zustimmung").waitFor("So übt ihr").scrollTo("Eigene Wünsche").waitFor("Solo")
    }

    @Test
    fun modulShowsItsContentAndKnowledgeOpens() {
        val ui = Ui.start().tap("Übungen").tap("Rad der Zustimmung").waitFor("So übt ihr")
        // Matching is by substring, so "1" and "2" pass for any text that contains that digit.
        listOf(
            "BERÜHRUNG · BETTY MARTIN · WHEEL OF CONSENT", "Rad der Zustimmung", "3 Praktiken",
            "Bei jeder Berührung gibt es zwei Fragen: Wer tut etwas – und für wen geschieht es?",
            "Wer fragt, bekommt eine ehrliche Antwort – und wer antwortet, darf jederzeit neu entscheiden.",
            "1", "Drei-Minuten-Spiel", "GEFÜHRT", "2", "Ja, Nein, Vielleicht", "Zu zweit", "10 Min",
            "Der Blick dahinter", "Tun und Geschehenlassen", "SICHERHEIT & KONSENS",
            "· Betty Martin: The Art of Receiving and Giving",
        ).forEach { ui.waitFor(it) }
        // The knowledge entry starts collapsed, and each tap on its title toggles its body.
        assertFalse(ui.has("sagt noch nichts darüber"))
        ui.tap("Tun und Geschehenlassen").waitFor("sagt noch nichts darüber")
        ui.tap("Tun und Geschehenlassen").waitGone("sagt noch nichts darüber")
        ui.tapBeside("BERÜHRUNG · BETTY MARTIN · WHEEL OF CONSENT").waitFor("EURE ÜBUNGEN")
    }
}
