/*
 * Moves a glowing dot back and forth along a horizontal track at one of three stroking speeds,
 * with a soft haptic tick at each end. The selected pace index drives a LaunchedEffect that loops
 * a remembered Animatable between 0 and 1. The Canvas reads that value to place the dot. Picking
 * another chip restarts the loop, but the Animatable keeps its value, so the dot's position
 * carries over.
 */
package net.belrevo.qualitytouch.ui.session.flagship

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.isActive
import net.belrevo.qualitytouch.core.QtHaptics
import net.belrevo.qualitytouch.ui.components.Kicker
import net.belrevo.qualitytouch.ui.components.QtChip
import net.belrevo.qualitytouch.ui.components.QtPrimaryButton
import net.belrevo.qualitytouch.ui.theme.QtTheme

/**
 * Each entry's first value sets the pass duration, its label names a chip and its hint is shown
 * below the chips.
 */
private val PACES = listOf(
    Pace(1, "1 cm/s", "federleicht und ganz langsam"),
    Pace(3, "3 cm/s", "das Wohlfühl-Tempo der CT-Fasern"),
    Pace(10, "10 cm/s", "lebhafter, eher belebend"),
)

/**
 * Track length in cm that the drawn track stands for; at 1 cm/s one pass takes 12 / 1 * 1000 =
 * 12000 ms.
 */
private const val TRACK_CM = 12f

@Composable
fun StrokePacerPlayer(haptics: QtHaptics, onDone: () -> Unit) {
    // Starts on index 1, the 3 cm/s pace.
    var paceIdx by remember { mutableIntStateOf(1) }
    val pace = PACES[paceIdx]
    val c = QtTheme.colors
    val type = QtTheme.type
    val progress = remember { Animatable(0f) }

    // Keying on paceIdx cancels the running loop when a chip is picked and starts a new one from
    // the dot's current position.
    LaunchedEffect(paceIdx) {
        // Time in ms for one pass over the track at the selected speed; a part of the track takes
        // its share of it.
        val dur = (TRACK_CM / pace.cmPerSecond * 1000f).toInt()
        while (isActive) {
            // The duration is scaled by the distance left, so the speed stays constant from
            // mid-track: at 3 cm/s (4000 ms per pass) and progress 0.25, this leg takes 3000 ms.
            // After a restart the dot always heads toward 1 first.
            progress.animateTo(1f, tween((dur * (1f - progress.value)).toInt(), easing = LinearEasing))
            haptics.softTick()
            // Progress is 1 here, so the return leg takes the full dur.
            progress.animateTo(0f, tween((dur * progress.value).toInt(), easing = LinearEasing))
            haptics.softTick()
        }
    }

    Column(Modifier.fillMaxSize().padding(horizontal = 26.dp, vertical = 20.dp), verticalArrangement = Arrangement.Center) {
        Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
            Kicker("Streichel-Pacer")
            Text("Folgt dem Licht.", style = type.display, color = c.inkStrong)
            Text(
                "Eine Hand liegt auf Unterarm oder Rücken. Streichelt in dem Tempo, in dem das Licht wandert.",
                style = type.body, color = c.muted,
            )
            Canvas(Modifier.fillMaxWidth().height(120.dp)) {
                val pad = 26.dp.toPx()
                val trackW = size.width - 2 * pad
                val cy = size.height / 2f
                drawLine(c.line, Offset(pad, cy), Offset(size.width - pad, cy), strokeWidth = 4.dp.toPx(), cap = StrokeCap.Round)
                // Maps progress 0..1 to an x between pad and width minus pad; reading
                // progress.value inside the draw block redraws the canvas on each animation frame.
                val cx = pad + trackW * progress.value
                drawCircle(c.accent.copy(alpha = 0.22f), radius = 30.dp.toPx(), center = Offset(cx, cy))
                drawCircle(c.accent, radius = 13.dp.toPx(), center = Offset(cx, cy))
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                PACES.forEachIndexed { i, p ->
                    QtChip(p.label, selected = paceIdx == i, onClick = { paceIdx = i })
                }
            }
            Text(pace.hint, style = type.bodySmall, color = c.muted)
            Spacer(Modifier.height(4.dp))
            QtPrimaryButton("Abschließen", onClick = onDone)
        }
    }
}
