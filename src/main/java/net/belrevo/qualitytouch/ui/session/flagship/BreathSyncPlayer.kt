/*
 * Runs a guided shared-breathing session in three stages: a duration picker, then a countdown
 * screen with the breathing orb, a rotating prompt and the time left, then a closing screen with a
 * finish button. All state lives in remembered Compose values. Tapping a chip sets both minutes
 * and remaining, which switches to the countdown branch and starts the effect keyed on minutes.
 * When remaining reaches zero, the effect sets finished once and fires the timer-done haptic,
 * which swaps in the closing screen.
 */
package net.belrevo.qualitytouch.ui.session.flagship

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import net.belrevo.qualitytouch.core.QtHaptics
import net.belrevo.qualitytouch.ui.components.Kicker
import net.belrevo.qualitytouch.ui.components.QtChip
import net.belrevo.qualitytouch.ui.components.QtPrimaryButton
import net.belrevo.qualitytouch.ui.session.BreathOrb
import net.belrevo.qualitytouch.ui.theme.QtTheme

/**
 * Prompts shown one at a time during the countdown; the index wraps modulo the list size, so
 * entries can be added or removed without other changes.
 */
private val PROMPTS = listOf(
    "Findet in einen gemeinsamen Rhythmus — ohne euch anzustrengen.",
    "Es gibt nichts zu erreichen. Nur atmen.",
    "Lasst Schultern, Kiefer und Hände weich werden.",
    "Spürt, wo euer Atem sich begegnet.",
    "Wenn Gedanken kommen: freundlich zurück zum Atem.",
    "Euer Tempo ist das richtige Tempo.",
)

@Composable
fun BreathSyncPlayer(haptics: QtHaptics, onDone: () -> Unit) {
    val c = QtTheme.colors; val t = QtTheme.type
    var minutes by remember { mutableStateOf<Int?>(null) } // null = choose duration
    // Seconds left in the session; the countdown loop only runs while this is above zero.
    var remaining by remember { mutableIntStateOf(0) }
    var promptIndex by remember { mutableIntStateOf(0) }
    var finished by remember { mutableStateOf(false) }

    val m = minutes
    if (m == null) {
        Column(Modifier.fillMaxSize().padding(horizontal = 26.dp), verticalArrangement = Arrangement.Center) {
            Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
                Kicker("Synchroner Atem")
                Text("Wie lange möchtet ihr atmen?", color = c.inkStrong, style = t.display)
                Text("Setzt oder legt euch nah zueinander. Der Kreis führt euch beide.", color = c.muted, style = t.body)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each chip sets remaining to mm times 60 in the same click as minutes, so 5
                    // gives 300 and the effect starts with a full timer.
                    listOf(3, 5, 10).forEach { mm ->
                        QtChip("$mm Minuten", onClick = { minutes = mm; remaining = mm * 60 })
                    }
                }
            }
        }
    } else {
        // Keyed on m, so the loop starts once per chosen duration and is cancelled when this
        // composable leaves composition.
        LaunchedEffect(m) {
            while (isActive && remaining > 0) {
                delay(1000)
                remaining -= 1
                // Advances whenever the remaining seconds are a multiple of 14. With 300, the
                // first change comes at 294, after six seconds, then at 280, 266 and so on.
                if (remaining % 14 == 0) promptIndex = (promptIndex + 1) % PROMPTS.size
            }
            // The finished check stops the haptic from firing again if the effect restarts after
            // time has run out.
            if (remaining <= 0 && !finished) { finished = true; haptics.timerDone() }
        }
        Column(Modifier.fillMaxSize().padding(horizontal = 26.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
            if (!finished) {
                BreathOrb(haptics = haptics)
                Spacer(Modifier.height(26.dp))
                Text(PROMPTS[promptIndex], color = c.inkSoft, style = t.quote, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
                Spacer(Modifier.height(14.dp))
                // Shows minutes and zero-padded seconds, so 125 seconds appears as 2:05.
                Text("%d:%02d".format(remaining / 60, remaining % 60), color = c.muted, style = t.kicker)
            } else {
                Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(14.dp)) {
                    Kicker("Ausklang")
                    Text("Kommt langsam zurück.", color = c.inkStrong, style = t.display)
                    Text("Öffnet die Augen, wenn ihr so weit seid, und schaut einander kurz an.", color = c.muted, style = t.body, textAlign = TextAlign.Center)
                    Box(Modifier.padding(top = 6.dp)) { QtPrimaryButton("Abschließen", onClick = onDone) }
                }
            }
        }
    }
}
