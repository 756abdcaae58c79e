/*
 * Runs a four-round partner touch exercise as a single composable. The user first picks a round
 * length of one to three minutes, and then each round moves through negotiating, a timed touch and
 * thanking. All progress lives in three remembered values: the chosen minutes, the round index and
 * the phase. Button callbacks and the timer's callback advance them in that fixed order. After the
 * thanks step of the last round, onDone is called instead of starting another round.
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlin.collections.listOf
import net.belrevo.qualitytouch.core.QtHaptics
import net.belrevo.qualitytouch.ui.components.Kicker
import net.belrevo.qualitytouch.ui.components.QtCard
import net.belrevo.qualitytouch.ui.components.QtChip
import net.belrevo.qualitytouch.ui.components.QtPrimaryButton
import net.belrevo.qualitytouch.ui.session.RingTimer
import net.belrevo.qualitytouch.ui.theme.QtTheme

/**
 * Rounds are shown in list order, and the second pair repeats the first pair with the roles of A
 * and B swapped. WheelRound takes its values by position, used below as title, doing, receiving
 * and prompt. roundIndex indexes this list, and its lastIndex decides when the session ends.
 */
private val ROUNDS = listOf(
    WheelRound("Dienen & Annehmen", "Partner:in A berührt — ganz für die andere Person.", "Partner:in B empfängt und sagt oder zeigt, was gut tut.", "B beginnt mit der Frage: Wie möchtest du berührt werden?"),
    WheelRound("Nehmen & Erlauben", "Partner:in A berührt — so, wie es A selbst genießen möchte.", "Partner:in B erlaubt es, nur so weit es sich gut anfühlt.", "A beginnt mit der Frage: Darf ich dich so berühren?"),
    WheelRound("Dienen & Annehmen — getauscht", "Jetzt berührt Partner:in B — ganz für die andere Person.", "Partner:in A empfängt und sagt oder zeigt, was gut tut.", "A beginnt mit der Frage: Wie möchtest du berührt werden?"),
    WheelRound("Nehmen & Erlauben — getauscht", "Partner:in B berührt — so, wie es B selbst genießen möchte.", "Partner:in A erlaubt es, nur so weit es sich gut anfühlt.", "B beginnt mit der Frage: Darf ich dich so berühren?"),
)

@Composable
fun WheelGamePlayer(haptics: QtHaptics, onDone: () -> Unit) {
    val colors = QtTheme.colors
    val type = QtTheme.type
    // Null selects the length-picker screen. Nothing here resets it to null, so once a chip is
    // tapped the picker does not return while this state is remembered.
    var selectedMinutes by remember { mutableStateOf<Int?>(null) }
    // Only grows in the thanks step, and only while below ROUNDS.lastIndex, so it stays within
    // 0..3 and ROUNDS[roundIndex] cannot go out of range.
    var roundIndex by remember { mutableIntStateOf(0) }
    // Each round starts in NEGOTIATE, and every round moves through NEGOTIATE, TOUCH and THANKS in
    // that order.
    var phase by remember { mutableStateOf(RoundPhase.NEGOTIATE) }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 26.dp, vertical = 20.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start,
    ) {
        if (selectedMinutes == null) {
            Column(verticalArrangement = Arrangement.spacedBy(14.dp), horizontalAlignment = Alignment.Start) {
                Kicker("Drei-Minuten-Spiel")
                Text("Wie lang soll eine Runde sein?", color = colors.inkStrong, style = type.display)
                Text(
                    "Vier Runden, vier Rollen: Dienen, Annehmen, Nehmen, Erlauben. Zwischen den Runden wird neu verhandelt.",
                    color = colors.muted,
                    style = type.body,
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // A chip label uses the singular form only for 1. Tapping any chip sets the
                    // length for all four rounds at once.
                    listOf(1, 2, 3).forEach { minutes ->
                        QtChip(if (minutes == 1) "1 Minute" else "$minutes Minuten") { selectedMinutes = minutes }
                    }
                }
            }
        } else {
            val round = ROUNDS[roundIndex]
            Column(verticalArrangement = Arrangement.spacedBy(16.dp), horizontalAlignment = Alignment.Start) {
                // The round number is one-based, so roundIndex 2 shows "Runde 3 von 4 · Dienen &
                // Annehmen — getauscht".
                Kicker("Runde ${roundIndex + 1} von ${ROUNDS.size} \u00B7 ${round.title}")
                when (phase) {
                    RoundPhase.NEGOTIATE -> {
                        Text("Erst fragen, dann berühren.", color = colors.inkStrong, style = type.display)
                        QtCard(selected = true, radius = 16.dp) {
                            Column(modifier = Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
                                Text(round.doing, color = colors.ink, style = type.body)
                                Text(round.receiving, color = colors.ink, style = type.body)
                                Text(round.prompt, color = colors.accentInk, style = type.quote)
                            }
                        }
                        Text("Einigt euch auf etwas Kleines und Konkretes — eine Hand, ein Unterarm, die Schultern.", color = colors.muted, style = type.bodySmall)
                        // The haptic fires before the phase changes. The timer only appears after
                        // both partners confirm here.
                        QtPrimaryButton("Wir sind uns einig", { haptics.stepChange(); phase = RoundPhase.TOUCH })
                    }
                    RoundPhase.TOUCH -> {
                        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                            // The non-null assertion holds because this branch is reached only
                            // when selectedMinutes is set. For example, 3 minutes gives 180
                            // seconds. The trailing lambda moves to the thanks step when RingTimer
                            // invokes it.
                            RingTimer(totalSeconds = selectedMinutes!! * 60, haptics = haptics, running = true) { phase = RoundPhase.THANKS }
                        }
                        Text("Bleibt bei dem, was ihr verabredet habt. Stopp ist jederzeit in Ordnung.", color = colors.muted, style = type.bodySmall)
                    }
                    RoundPhase.THANKS -> {
                        Text("Sagt einander danke.", color = colors.inkStrong, style = type.display)
                        Text("Ein Satz genügt: Danke, dass du dir das gewünscht hast. Danke, dass du es mir geschenkt hast.", color = colors.muted, style = type.body)
                        Spacer(Modifier.height(4.dp))
                        // On the final round the label changes to "Abschließen", matching the
                        // branch below that ends the session.
                        QtPrimaryButton(
                            if (roundIndex == ROUNDS.lastIndex) "Abschließen" else "Nächste Runde",
                            {
                                haptics.roleSwap()
                                // On the last round, only onDone runs and the state stays
                                // unchanged. Otherwise the index advances and the phase resets to
                                // NEGOTIATE, so the next round opens with its own negotiation.
                                if (roundIndex == ROUNDS.lastIndex) onDone() else { roundIndex++; phase = RoundPhase.NEGOTIATE }
                            },
                        )
                    }
                }
            }
        }
    }
}
