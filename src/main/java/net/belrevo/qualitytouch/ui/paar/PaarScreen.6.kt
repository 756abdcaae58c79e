package net.belrevo.qualitytouch.ui.paar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import net.belrevo.qualitytouch.core.QtHaptics
import net.belrevo.qualitytouch.data.api.GestureDto
import net.belrevo.qualitytouch.data.api.MomentDto
import net.belrevo.qualitytouch.ui.components.Kicker
import net.belrevo.qualitytouch.ui.components.QtCard
import net.belrevo.qualitytouch.ui.components.QtPrimaryButton
import net.belrevo.qualitytouch.ui.theme.QtTheme

@Composable
private fun MomentCard(
    moment: MomentDto,
    partnerName: String?,
    model: PaarViewModel,
    isSaving: Boolean,
) {
    // The draft answer is reset whenever a new day's moment arrives.
    var answer by rememberSaveable(moment.day) { mutableStateOf("") }
    // Fallback label used in the texts when no partner name is known.
    val partner = partnerName ?: "dein Lieblingsmensch"
    QtCard {
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Kicker("Moment des Tages")
            Text(moment.prompt.text, style = QtTheme.type.title, color = QtTheme.colors.inkStrong)

            // bothDone is tested before mine.done, so whenever bothDone holds, both answers are
            // shown whatever mine.done says.
            when {
                // Both answered: show both answers side by side.
                moment.bothDone -> {
                    MomentAnswer("Du", moment.mine.response)
                    MomentAnswer(partner, moment.partner.response)
                }
                // Own answer given, still waiting for the partner.
                moment.mine.done -> {
                    MomentAnswer("Du", moment.mine.response)
                    Text(
                        "Sobald $partner geantwortet hat, seht ihr beide Antworten zusammen.",
                        style = QtTheme.type.bodySmall, color = QtTheme.colors.muted,
                    )
                }
                // Not answered yet: answer field and share button.
                else -> {
                    // Input is capped at 1200 characters as it is typed; pasting 1500 characters
                    // keeps only the first 1200.
                    QtField(
                        answer,
                        { text: String -> answer = text.take(1200) },
                        "Deine Antwort — nur für euch",
                        true,
                    )
                    // The trimmed text is sent, and the button stays disabled for whitespace-only
                    // input or while a save is in progress.
                    QtPrimaryButton(
                        text = "Antwort teilen",
                        onClick = { model.respondMoment(answer.trim()) },
                        enabled = !isSaving && answer.trim().isNotEmpty(),
                    )
                    Text(
                        "Verschlüsselt gespeichert. $partner sieht deine Antwort erst, wenn ihr beide geantwortet habt.",
                        style = QtTheme.type.kicker, color = QtTheme.colors.muted,
                    )
                }
            }
        }
    }
}

@Composable
private fun MomentAnswer(who: String, response: String?) {
    Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
        Kicker(who, color = QtTheme.colors.calmInk)
        // A null response is shown as a dash.
        Text(response ?: "—", style = QtTheme.type.body, color = QtTheme.colors.ink)
    }
}

@Composable
private fun MailboxCard(
    gestures: List<GestureDto>,
    model: PaarViewModel,
    isSaving: Boolean,
    haptics: QtHaptics,
) {
    // Unlike the moment answer, this draft has no key, so it survives recomposition and
    // configuration changes until a send clears it.
    var draft by rememberSaveable { mutableStateOf("") }
    QtCard {
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Kicker("Inbox")
            Text("Ein Puls für ihn.", style = QtTheme.type.bodySmall, color = QtTheme.colors.muted)
            QtField(
                draft,
                { value: String -> draft = value },
                "Nachricht (optional)",
            )
            // A blank or whitespace-only draft is sent as null because the message is optional.
            // Only isSaving disables the button, so a pulse without text is allowed.
            QtPrimaryButton(
                text = "Puls senden",
                onClick = {
                    model.sendGesture(draft.trim().takeIf { it.isNotEmpty() })
                    draft = ""
                    haptics.pulse()
                },
                enabled = !isSaving,
            )
            gestures.forEach { gesture -> GestureRow(gesture) }
        }
    }
}
