/*
 * Runs a question journey as one Compose screen: a theme picker, then the questions of levels 1 to
 * 3 for the chosen theme plus the general "Allgemein" ones, a prompt after levels 1 and 2 asking
 * whether to go deeper, and a closing screen after level 3. All progress is held in four
 * remembered values: selected, level, index and finished. The when block checks them in order, so
 * the picker comes before the prompt, and the prompt comes before the end-of-level check. Buttons
 * only change that state or call onDone, with haptics on each step.
 */
package net.belrevo.qualitytouch.ui.session.flagship

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import net.belrevo.qualitytouch.core.QtHaptics
import net.belrevo.qualitytouch.data.content.InterviewQuestion
import net.belrevo.qualitytouch.ui.components.Kicker
import net.belrevo.qualitytouch.ui.components.QtChip
import net.belrevo.qualitytouch.ui.components.QtGhostButton
import net.belrevo.qualitytouch.ui.components.QtPrimaryButton
import net.belrevo.qualitytouch.ui.theme.QtTheme

/**
 * Display names for levels 1 to 3. The prompt screen looks up level + 1, which stays at most 3
 * because finished is only set while level is below 3.
 */
private val LEVEL_NAMES = mapOf(1 to "Aufwärmen", 2 to "Persönlicher", 3 to "Ganz nah")

/**
 * Fragen-Reise: theme picker, progression through the three levels, then a closing screen.
 */
@Composable
fun QuestionDeckPlayer(
    questions: List<InterviewQuestion>,
    haptics: QtHaptics,
    onDone: () -> Unit,
) {
    val colors = QtTheme.colors
    val type = QtTheme.type

    // "Allgemein" always comes first, even if no question uses it. Each other theme follows once,
    // in first-seen order: themes [Liebe, Allgemein, Alltag, Liebe] give [Allgemein, Liebe,
    // Alltag].
    val themes = remember(questions) {
        listOf("Allgemein") + questions.map { it.theme }.distinct().filter { it != "Allgemein" }
    }
    // Null shows the theme picker; no code sets it back to null.
    var selected by remember { mutableStateOf<String?>(null) }
    var level by remember { mutableIntStateOf(1) }
    var index by remember { mutableIntStateOf(0) }
    var finished by remember { mutableStateOf(false) }

    // General questions are mixed into every theme, so choosing "Allgemein" yields only the
    // general ones. The filter reruns when the theme, the level or the question list changes.
    val levelQuestions = remember(selected, level, questions) {
        questions.filter { it.level == level && (it.theme == selected || it.theme == "Allgemein") }
    }

    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 26.dp, vertical = 20.dp),
        verticalArrangement = Arrangement.Center,
    ) {
        when {
            selected == null -> Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
                Kicker("Fragen-Reise")
                Text("Welcher Katalog passt zu euch?", color = colors.inkStrong, style = type.display)
                Text("Alle Wege führen über drei Ebenen — vom leichten Anfang bis ganz nah.", color = colors.muted, style = type.body)
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Choosing a theme restarts the journey at level 1, question 0.
                    themes.forEach { t -> QtChip(text = t, onClick = { selected = t; level = 1; index = 0 }) }
                }
            }
            finished -> Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
                // The prompt names the upcoming level, so while level is 1 it shows level 2 and
                // "Persönlicher".
                Kicker("Ebene ${level + 1} · ${LEVEL_NAMES[level + 1]}")
                Text("Möchtet ihr tiefer gehen?", color = colors.inkStrong, style = type.display)
                Text(
                    "Die nächsten Fragen sind persönlicher. Geht nur weiter, wenn ihr beide mögt — aufhören ist genauso schön.",
                    color = colors.muted,
                    style = type.body,
                )
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    QtGhostButton("Hier abschließen", onClick = onDone)
                    // Raising the level and clearing finished together leads back to the question
                    // branch, using the next level's filtered list.
                    QtPrimaryButton("Tiefer gehen", onClick = { haptics.stepChange(); level += 1; index = 0; finished = false })
                }
            }
            // Taken when a level runs out and also when it has no questions at all. An empty level
            // 1 therefore goes straight to the deeper prompt.
            index >= levelQuestions.size -> {
                if (level < 3) {
                    // Writing state during composition triggers another pass, which takes the
                    // finished branch; this pass draws nothing.
                    finished = true
                } else {
                    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
                        Kicker("Ende der Reise")
                        Text("Ihr habt euch viel gezeigt.", color = colors.inkStrong, style = type.display)
                        Text("Vielleicht mögt ihr den Moment mit vier Minuten Augenkontakt ausklingen lassen.", color = colors.muted, style = type.body)
                        QtPrimaryButton("Abschließen", onClick = onDone)
                    }
                }
            }
            else -> {
                // The earlier branch guarantees that index is below the list size here.
                val q = levelQuestions[index]
                Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
                    Kicker("Ebene $level · ${LEVEL_NAMES[level]} · Frage ${index + 1} von ${levelQuestions.size}")
                    Text(q.text, color = colors.inkStrong, style = type.display)
                    Text("Erst antwortet die eine Person, dann die andere. Nehmt euch Zeit.", color = colors.muted, style = type.bodySmall)
                    Spacer(Modifier.height(6.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        // Skipping and continuing both only advance the index; they differ just in
                        // the haptic played.
                        QtGhostButton("Überspringen", onClick = { haptics.softTick(); index += 1 })
                        QtPrimaryButton("Weiter", onClick = { haptics.stepChange(); index += 1 })
                    }
                }
            }
        }
    }
}
