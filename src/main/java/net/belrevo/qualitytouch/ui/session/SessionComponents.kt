/*
 * Provides the composables for a guided session: a breathing orb that swells and shrinks in a
 * fixed cycle, a countdown ring timer with a pause and play button, a consent gate that needs two
 * confirmations before it starts, and a full-screen clock overlay. The orb, the timer and the
 * clock drive time from `LaunchedEffect` coroutines that loop while `isActive`, so leaving
 * composition or changing an effect key cancels the loop. Optional `QtHaptics` calls mark the
 * start of each inhale and the end of the timer. Results go back to the caller only through
 * callbacks (`onDone`, `onStart`, `onBack`, `onDismiss`), and `ConsentGate` builds each of its
 * confirmations from the private `ConsentRow`.
 */
package net.belrevo.qualitytouch.ui.session

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Surface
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
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import net.belrevo.qualitytouch.core.QtHaptics
import net.belrevo.qualitytouch.data.content.Exercise
import net.belrevo.qualitytouch.ui.components.Kicker
import net.belrevo.qualitytouch.ui.components.QtChip
import net.belrevo.qualitytouch.ui.components.QtGhostButton
import net.belrevo.qualitytouch.ui.components.QtIcons
import net.belrevo.qualitytouch.ui.components.QtPrimaryButton
import net.belrevo.qualitytouch.ui.components.StrokeIcon
import net.belrevo.qualitytouch.ui.theme.QtTheme

/**
 * A slow breathing orb — inhale 4 s · hold 2 s · exhale 6 s · rest 1 s,
 * repeating while running.
 */
@Composable
fun BreathOrb(
    modifier: Modifier = Modifier,
    haptics: QtHaptics? = null,
    running: Boolean = true,
) {
    val c = QtTheme.colors
    val t = QtTheme.type
    // Runs from 0 (smallest) to 1 (fullest); it starts at 0, so the first inhale grows from the
    // minimum size.
    val scale = remember { Animatable(0f) }
    var label by remember { mutableStateOf("Einatmen") }

    // Keyed on running: when it turns false the effect is cancelled mid-animation and returns at
    // once, leaving scale and label where they stopped. When it turns true again the cycle
    // restarts at the inhale phase, and the tween still takes the full 4 s from wherever scale
    // stands.
    LaunchedEffect(running) {
        if (!running) return@LaunchedEffect
        // `animateTo` and `delay` suspend until their phase ends, so each label change lines up
        // with the phase boundary; one cycle lasts 4 + 2 + 6 + 1 = 13 s.
        while (isActive) {
            label = "Einatmen"
            // The haptic fires once per cycle, only at the start of the inhale.
            haptics?.breathIn()
            scale.animateTo(1f, tween(4_000, easing = LinearEasing))
            label = "Halten"
            delay(2_000)
            label = "Ausatmen"
            scale.animateTo(0f, tween(6_000, easing = LinearEasing))
            label = "Ruhen"
            delay(1_000)
        }
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(18.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The box keeps a fixed 210 dp size so the surrounding layout does not shift while the
        // circles resize.
        Box(modifier = Modifier.size(210.dp), contentAlignment = Alignment.Center) {
            // Maps scale 0..1 to 0.62..1.0, so the orb never shrinks below 62 %; at scale 0.5, s =
            // 0.81 and the outer circle is 170.1 dp wide.
            val s = 0.62f + scale.value * 0.38f
            // Three concentric circles share the same factor s, and the larger ones are drawn more
            // transparent.
            Box(
                modifier = Modifier
                    .size(210.dp * s)
                    .background(c.accent.copy(alpha = 0.13f), CircleShape),
            )
            Box(
                modifier = Modifier
                    .size(130.dp * s)
                    .background(c.accent.copy(alpha = 0.32f), CircleShape),
            )
            Box(
                modifier = Modifier
                    .size(56.dp * s)
                    .background(c.accent.copy(alpha = 0.75f), CircleShape),
            )
        }
        Text(label, style = t.titleSmall, color = c.inkSoft)
    }
}

/**
 * A ring timer counting down from [totalSeconds]. Ticks once per second while running;
 * on completion it fires the timer-done haptic and [onDone]. The button toggles
 * pause/play until the timer has finished.
 */
@Composable
fun RingTimer(
    totalSeconds: Int,
    haptics: QtHaptics?,
    modifier: Modifier = Modifier,
    running: Boolean = false,
    onDone: (() -> Unit)? = null,
) {
    val c = QtTheme.colors
    val t = QtTheme.type
    // Keyed on totalSeconds: a new total resets remaining, the running flag and finished, but a
    // later change to the running parameter alone is ignored, because it only seeds isRunning.
    var remaining by remember(totalSeconds) { mutableIntStateOf(totalSeconds) }
    var isRunning by remember(totalSeconds) { mutableStateOf(running) }
    var finished by remember(totalSeconds) { mutableStateOf(false) }

    // Restarts whenever isRunning toggles. Pausing cancels the pending delay, so the part of a
    // second already elapsed is lost, and after resuming the timer waits a full second before the
    // next decrement.
    LaunchedEffect(isRunning, totalSeconds) {
        // The check before each tick stops the loop at exactly zero; with totalSeconds 3 it ticks
        // three times and ends with remaining 0.
        while (isActive && isRunning && remaining > 0) {
            delay(1_000)
            remaining -= 1
        }
        // The finished flag makes the haptic and onDone fire at most once. Clearing isRunning here
        // restarts the effect, but this condition then fails, so nothing repeats. A timer started
        // with 0 seconds completes immediately.
        if (isRunning && remaining <= 0 && !finished) {
            finished = true
            isRunning = false
            haptics?.timerDone()
            onDone?.invoke()
        }
    }

    // The fraction of time elapsed: with 60 total and 45 remaining it is 0.25, so the accent arc
    // sweeps 90°. The zero guard avoids a 0/0 that would give NaN.
    val progress = if (totalSeconds == 0) 0f else 1f - remaining.toFloat() / totalSeconds

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(modifier = Modifier.size(190.dp), contentAlignment = Alignment.Center) {
            Canvas(modifier = Modifier.size(190.dp)) {
                val strokeWidth = 7.dp.toPx()
                val stroke = Stroke(width = strokeWidth, cap = StrokeCap.Round)
                // A stroke is centred on its path, so insetting by a full stroke width keeps the
                // round caps inside the canvas.
                val inset = strokeWidth
                val arcSize = Size(size.width - inset * 2, size.height - inset * 2)
                // Draws the full grey track; the second arc starts at -90° (twelve o'clock) and
                // grows clockwise over it as progress rises.
                drawArc(
                    color = c.line,
                    startAngle = -90f,
                    sweepAngle = 360f,
                    useCenter = false,
                    topLeft = Offset(inset, inset),
                    size = arcSize,
                    style = stroke,
                )
                drawArc(
                    color = c.accent,
                    startAngle = -90f,
                    sweepAngle = 360f * progress,
                    useCenter = false,
                    topLeft = Offset(inset, inset),
                    size = arcSize,
                    style = stroke,
                )
            }
            // With remaining = 125 this gives mm = 2 and ss = 5, shown as "2:05".
            val mm = remaining / 60
            val ss = remaining % 60
            Text(
                "%d:%02d".format(mm, ss),
                style = t.hero,
                color = c.inkStrong,
            )
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Surface(
                onClick = { if (!finished) isRunning = !isRunning },
                shape = CircleShape,
                color = if (isRunning) c.surface2 else c.accent,
                contentColor = if (isRunning) c.ink else c.onAccent,
            ) {
                Box(
                    modifier = Modifier.size(52.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    StrokeIcon(
                        pathData = if (isRunning) QtIcons.PAUSE else QtIcons.PLAY,
                        color = if (isRunning) c.ink else c.onAccent,
                        size = 19.dp,
                    )
                }
            }
        }
    }
}

/**
 * Consent gate shown before an exercise starts: both confirmations must be checked,
 * and an intensity can be picked when the exercise offers more than one.
 */
@Composable
fun ConsentGate(exercise: Exercise, onStart: (String?) -> Unit, onBack: () -> Unit) {
    val c = QtTheme.colors
    val t = QtTheme.type
    // Preselects the first intensity, or null when the list is empty, and the value goes to
    // onStart unchanged. The remember has no key, so a different exercise passed in later keeps
    // the old choice.
    var intensity by remember { mutableStateOf<String?>(exercise.intensities.firstOrNull()) }
    var voluntary by remember { mutableStateOf(false) }
    var stopWelcome by remember { mutableStateOf(false) }
    // Recomputed on every recomposition from both flags, so unchecking either one disables the
    // start button again.
    val canStart = voluntary && stopWelcome

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 26.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(20.dp), horizontalAlignment = Alignment.Start) {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
                Kicker("Bevor ihr beginnt")
                Text("Ein Ja, das sich gut anfühlt.", style = t.display, color = c.inkStrong)
                Text(
                    "Nehmt euch einen Moment füreinander, bevor die Übung euch führt.",
                    style = t.body, color = c.muted,
                )
            }

            // The picker appears only when there is more than one intensity; with exactly one,
            // that value is still preselected and passed to onStart.
            if (exercise.intensities.size > 1) {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
                    Text("Wie tief möchtet ihr heute gehen?", style = t.titleSmall, color = c.ink)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        exercise.intensities.forEach { level ->
                            QtChip(
                                level.replaceFirstChar { it.uppercase() },
                                selected = intensity == level,
                                onClick = { intensity = level },
                            )
                        }
                    }
                }
            }

            Column(verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
                ConsentRow("Wir sind beide freiwillig hier.", checked = voluntary) { voluntary = !voluntary }
                ConsentRow("Ein „Nein“ oder „Stopp“ ist jederzeit willkommen.", checked = stopWelcome) { stopWelcome = !stopWelcome }
            }

            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                QtGhostButton("Zurück", onBack)
                // Passes whatever intensity is selected at the moment of the tap.
                QtPrimaryButton("Wir beginnen", { onStart(intensity) }, enabled = canStart)
            }
        }
    }
}

/**
 * The caller owns the checked state and flips it in onToggle; the whole row is the tap target and
 * shows no ripple.
 */
@Composable
private fun ConsentRow(text: String, checked: Boolean, onToggle: () -> Unit) {
    val c = QtTheme.colors
    val t = QtTheme.type
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(indication = null, interactionSource = remember { MutableInteractionSource() }, onClick = onToggle),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Surface(
            shape = CircleShape,
            color = if (checked) c.accent else c.surface,
            border = BorderStroke(1.dp, if (checked) c.accent else c.lineStrong),
        ) {
            Box(modifier = Modifier.size(28.dp), contentAlignment = Alignment.Center) {
                // The check mark is drawn only when checked, so an unchecked circle stays empty.
                if (checked) StrokeIcon(QtIcons.HAKEN, color = c.onAccent, size = 14.dp)
            }
        }
        Text(text, style = t.body, color = c.ink)
    }
}

/**
 * A full-screen neutral clock, updated every second. Tapping anywhere calls [onDismiss].
 */
@Composable
fun HideOverlay(onDismiss: () -> Unit) {
    val c = QtTheme.colors
    val t = QtTheme.type
    // The state is refreshed every second, but only hours and minutes are shown, so the visible
    // time can lag a minute change by up to about one second.
    var now by remember { mutableStateOf(java.util.Date()) }
    LaunchedEffect(Unit) {
        while (isActive) {
            now = java.util.Date()
            delay(1_000)
        }
    }
    // Remembered so the formatter is not rebuilt on each recomposition; "HH" gives a 24-hour
    // clock.
    val fmt = remember { java.text.SimpleDateFormat("HH:mm", java.util.Locale.GERMANY) }
    // The overlay fills the screen with the background colour and dismisses on a tap anywhere,
    // without a ripple.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(c.bg)
            .clickable(indication = null, interactionSource = remember { MutableInteractionSource() }, onClick = onDismiss),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(fmt.format(now), style = t.hero, color = c.inkStrong)
            Text("Tippen, um zurückzukehren", style = t.kicker, color = c.muted, textAlign = TextAlign.Center)
        }
    }
}
