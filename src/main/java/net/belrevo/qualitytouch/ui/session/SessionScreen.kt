/*
 * Runs one exercise of a module as a full-screen session: SessionScreen loads the module content,
 * picks the exercise by id and wraps everything in a theme, while SessionFlow moves through
 * consent, steps, a guided player and a closing screen. Session state is the phase held in
 * SessionFlow and the step index held in StepsFlow; both are remembered per exercise id, so
 * opening another exercise starts again from its first phase. Each phase hands control forward
 * through callbacks; only the close callback leaves the screen. The screen stays awake and can be
 * hidden behind an overlay at any moment.
 */
package net.belrevo.qualitytouch.ui.session

import android.app.Activity
import android.view.WindowManager
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import net.belrevo.qualitytouch.R
import net.belrevo.qualitytouch.core.QtHaptics
import net.belrevo.qualitytouch.data.content.Exercise
import net.belrevo.qualitytouch.data.content.ModuleContent
import net.belrevo.qualitytouch.data.content.moduleById
import net.belrevo.qualitytouch.ui.LocalAppContainer
import net.belrevo.qualitytouch.ui.components.ApplySystemBars
import net.belrevo.qualitytouch.ui.components.Kicker
import net.belrevo.qualitytouch.ui.components.ModuleArt
import net.belrevo.qualitytouch.ui.components.QtGhostButton
import net.belrevo.qualitytouch.ui.components.QtIcons
import net.belrevo.qualitytouch.ui.components.QtPrimaryButton
import net.belrevo.qualitytouch.ui.components.StrokeIcon
import net.belrevo.qualitytouch.ui.session.flagship.BreathSyncPlayer
import net.belrevo.qualitytouch.ui.session.flagship.QuestionDeckPlayer
import net.belrevo.qualitytouch.ui.session.flagship.StrokePacerPlayer
import net.belrevo.qualitytouch.ui.session.flagship.WheelGamePlayer
import net.belrevo.qualitytouch.ui.theme.QtTheme
import net.belrevo.qualitytouch.ui.theme.QualityTouchTheme

/**
 * Draws nothing at all when moduleId matches no module; otherwise shows a placeholder until the
 * content and the exercise resolve.
 */
@Composable
fun SessionScreen(
    moduleId: String,
    exerciseId: String,
    onClose: () -> Unit,
) {
    val def = remember(moduleId) { moduleById(moduleId) } ?: return
    val container = LocalAppContainer.current
    // Load the module content; a failed load leaves it null.
    val contentState = produceState<ModuleContent?>(initialValue = null, moduleId) {
        // runCatching catches any exception from the repository, so a failed load keeps the
        // placeholder up instead of crashing.
        value = runCatching { container.contentRepository.content(moduleId) }.getOrNull()
    }
    val content = contentState.value
    // An exerciseId missing from the loaded content also leaves exercise null, so that case shows
    // the same waiting text.
    val exercise = content?.exercises?.firstOrNull { it.id == exerciseId }

    // Immersive modules always run in the night palette; the others follow the system.
    val sessionDark = if (def.immersive) true else isSystemInDarkTheme()
    QualityTouchTheme(darkTheme = sessionDark) {
        KeepScreenOn()
        ApplySystemBars(QtTheme.colors.isNight)
        val colors = QtTheme.colors
        val context = LocalContext.current
        // Remembered without a key, so one QtHaptics instance serves the whole composition and is
        // passed down to every phase.
        val haptics = remember { QtHaptics(context) }
        // Quick-hide overlay, dismissed by the overlay itself.
        var blackout by remember { mutableStateOf(false) }

        Box(Modifier.fillMaxSize().background(colors.bg)) {
            // Until the exercise resolves we show a themed placeholder.
            if (exercise == null) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text("Einen Moment …", color = colors.muted, style = QtTheme.type.bodySmall)
                }
            } else {
                // content is non-null here because exercise was found inside content.exercises.
                SessionFlow(
                    exercise = exercise,
                    content = content!!,
                    haptics = haptics,
                    onClose = onClose,
                    onHide = { blackout = true },
                )
            }
            // Declared after SessionFlow in the same Box, so the overlay draws on top of the
            // session, which stays composed underneath and keeps its phase.
            if (blackout) HideOverlay { blackout = false }
        }
    }
}

@Composable
private fun SessionFlow(
    exercise: Exercise,
    content: ModuleContent,
    haptics: QtHaptics,
    onClose: () -> Unit,
    onHide: () -> Unit,
) {
    val hasSteps = exercise.steps.isNotEmpty()
    val hasFlagship = exercise.kind == "flagship"
    // Consent is asked only when the exercise sets the flag and its format is one of these two
    // values; any other format skips the gate.
    val needsConsent = exercise.consent &&
        (exercise.format == "zusammen" || exercise.format == "distanz")

    // The first phase follows the priority consent, steps, guided player, done. Example: no
    // consent, no steps and kind "flagship" starts at FLAGSHIP; none of these starts directly at
    // DONE.
    var phase by remember(exercise.id) {
        mutableStateOf(
            when {
                needsConsent -> Phase.CONSENT
                hasSteps -> Phase.STEPS
                hasFlagship -> Phase.FLAGSHIP
                else -> Phase.DONE
            },
        )
    }
    val sounds = LocalAppContainer.current.sounds
    // Chime once the session reaches DONE.
    LaunchedEffect(phase) { if (phase == Phase.DONE) sounds.done() }

    Column(
        Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // — Top bar: end (×), kicker, hide (👁) ——————————————————————————
        SessionTopBar(title = exercise.title, onEnd = onClose, onHide = onHide)

        when (phase) {
            Phase.CONSENT -> {
                ConsentGate(
                    exercise = exercise,
                    onStart = {
                        haptics.stepChange()
                        phase = when {
                            hasSteps -> Phase.STEPS
                            hasFlagship -> Phase.FLAGSHIP
                            else -> Phase.DONE
                        }
                    },
                    onBack = onClose,
                )
            }
            // This phase is only reached when hasSteps is true, which StepsFlow needs because it
            // indexes the step list at once.
            Phase.STEPS -> StepsFlow(
                exercise = exercise,
                haptics = haptics,
                hasFlagshipAfter = hasFlagship,
                onFinish = {
                    phase = if (hasFlagship) Phase.FLAGSHIP else Phase.DONE
                },
            )
            // weight(1f) gives the player all the height below the top bar within the Column.
            Phase.FLAGSHIP -> Box(Modifier.weight(1f), Alignment.TopStart) {
                // One player per module; each ends by calling onDone.
                when (exercise.id) {
                    "streichel-pacer" -> StrokePacerPlayer(haptics) { phase = Phase.DONE }
                    "fragen-reise" -> QuestionDeckPlayer(content.questions, haptics) { phase = Phase.DONE }
                    "synchroner-atem" -> BreathSyncPlayer(haptics) { phase = Phase.DONE }
                    "drei-minuten-spiel" -> WheelGamePlayer(haptics) { phase = Phase.DONE }
                    else -> phase = Phase.DONE
                }
            }
            Phase.DONE -> DoneScreen(onClose = onClose)
            Phase.LOADING -> Unit
        }
    }
}

@Composable
private fun SessionTopBar(title: String, onEnd: () -> Unit, onHide: () -> Unit) {
    val colors = QtTheme.colors
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RoundIconButton(path = QtIcons.SCHLIESSEN, onClick = onEnd, contentDescription = "Beenden")
        // Two equal weighted spacers push the kicker to the middle between the two round buttons.
        Spacer(Modifier.weight(1f))
        Kicker(title, color = colors.muted)
        Spacer(Modifier.weight(1f))
        RoundIconButton(
            path = QtIcons.AUGE,
            onClick = onHide,
            contentDescription = "Schnell verbergen",
        )
    }
}

/**
 * The content description is set through semantics on the Surface so screen readers can name an
 * icon-only button.
 */
@Composable
private fun RoundIconButton(path: String, onClick: () -> Unit, contentDescription: String) {
    val colors = QtTheme.colors
    Surface(
        onClick = onClick,
        shape = CircleShape,
        color = colors.surface,
        border = BorderStroke(1.dp, colors.line),
        modifier = Modifier.semantics { this.contentDescription = contentDescription },
    ) {
        // The 40 dp box sets the size of the tap target; the icon inside is only 16 dp.
        Box(Modifier.size(40.dp), contentAlignment = Alignment.Center) {
            StrokeIcon(pathData = path, color = colors.ink, size = 16.dp)
        }
    }
}

@Composable
private fun StepsFlow(
    exercise: Exercise,
    haptics: QtHaptics,
    hasFlagshipAfter: Boolean,
    onFinish: () -> Unit,
) {
    val colors = QtTheme.colors
    val type = QtTheme.type
    // Keyed on exercise.id, so a different exercise starts again at step 0.
    var stepIndex by remember(exercise.id) { mutableIntStateOf(0) }
    // Needs a non-empty step list. The index stays within 0..lastIndex because back only lowers it
    // above 0 and forward only raises it when not on the last step.
    val step = exercise.steps[stepIndex]
    val isLast = stepIndex == exercise.steps.lastIndex

    Column(
        Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Progress seams, one per step.
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 22.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(5.dp),
        ) {
            exercise.steps.forEachIndexed { i, _ ->
                val seamColor: Color = if (i <= stepIndex) colors.accent else colors.line
                Box(
                    Modifier
                        .weight(1f)
                        .height(3.dp)
                        .background(seamColor, RoundedCornerShape(2.dp)),
                )
            }
        }

        Column(
            Modifier.weight(1f).fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 26.dp, vertical = 18.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Shown 1-based, so index 0 of 3 reads "Schritt 1 von 3".
            Kicker("Schritt ${stepIndex + 1} von ${exercise.steps.size}")
            step.title?.let { Text(it, color = colors.inkStrong, style = type.display) }
            Text(step.text, color = colors.ink, style = type.body)

            // A step that sets breathe shows the orb even if it also has seconds; the timer
            // appears only when breathe is false and seconds is positive.
            when {
                step.breathe -> {
                    Spacer(Modifier.height(4.dp))
                    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                        BreathOrb(haptics = haptics)
                    }
                }
                step.seconds > 0 -> {
                    Spacer(Modifier.height(4.dp))
                    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                        RingTimer(totalSeconds = step.seconds, haptics = haptics)
                    }
                }
            }
        }

        Row(
            Modifier.fillMaxWidth().padding(horizontal = 22.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            val canBack = stepIndex > 0
            QtGhostButton(
                text = "Zurück",
                onClick = { if (stepIndex > 0) stepIndex-- },
                enabled = canBack,
            )
            Spacer(Modifier.weight(1f))
            QtPrimaryButton(
                text = if (!isLast) "Weiter"
                else if (hasFlagshipAfter) "Zum geführten Teil" else "Abschließen",
                onClick = {
                    haptics.stepChange()
                    if (isLast) onFinish() else stepIndex++
                },
            )
        }
    }
}

@Composable
private fun DoneScreen(onClose: () -> Unit) {
    val colors = QtTheme.colors
    val type = QtTheme.type
    Column(
        Modifier.fillMaxSize().padding(horizontal = 30.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Column(
            Modifier,
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The night palette shows a small heart icon; the day palette shows a 16:9
            // illustration instead.
            if (colors.isNight) {
                StrokeIcon(
                    pathData = QtIcons.HERZ,
                    color = colors.accent,
                    size = 34.dp,
                )
            } else {
                ModuleArt(resId = R.drawable.illu_abschluss, contentDescription = null, modifier = Modifier, aspectRatio = 16f / 9f)
            }
            Text(
                "Schön, dass ihr euch Zeit genommen habt.",
                color = colors.inkStrong,
                style = type.display,
                modifier = Modifier.fillMaxWidth(),
            )
            Text(
                "Lasst den Moment noch einen Augenblick nachklingen, bevor ihr weitergeht.",
                color = colors.inkSoft,
                style = type.quote,
            )
            Spacer(Modifier.height(8.dp))
            QtPrimaryButton(text = "Zurück zum Modul", onClick = onClose)
        }
    }
}

@Composable
private fun KeepScreenOn() {
    val view = LocalView.current
    // Keyed on Unit, so the flag is added once when the screen enters composition and is not added
    // again on recomposition.
    DisposableEffect(Unit) {
        // When the view's context is not an Activity, window is null and no flag is set.
        val window = (view.context as? Activity)?.window
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // The last expression in the DisposableEffect block is its result, so KeepScreenOnEffect
        // receives the same window that got the flag.
        KeepScreenOnEffect(window)
    }
}
