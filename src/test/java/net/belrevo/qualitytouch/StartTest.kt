/*
 * Checks on a shorter screen that the app opens on Heute with the featured module, and that the
 * Übungen, Paar and Heute tabs each switch to their screen.
 */
package net.belrevo.qualitytouch

import net.belrevo.qualitytouch.data.content.featuredModule
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp-xhdpi")
class StartTest : AppTest() {
    @Test
    fun launcherShowsHeuteAndTabsSwitch() {
        val ui = Ui.start()
        ui.waitFor("EUER RAUM").waitFor(featuredModule().name)
        // One of four time-of-day greetings must show, each ending in a full stop.
        assertTrue(ui.texts().any { it.matches(Regex("(Gute Nacht|Guten Morgen|Schönen Tag|Guten Abend)\\.")) })
        ui.tap("Übungen").waitFor("BERÜHRUNG")
        ui.tap("Paar").waitFor("EUER PAAR-RAUM")
        ui.tap("Heute").waitFor("EUER RAUM")
    }
}
