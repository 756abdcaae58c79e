package net.belrevo.qualitytouch.ui.paar

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import net.belrevo.qualitytouch.core.QtHaptics
import net.belrevo.qualitytouch.data.api.GestureDto
import net.belrevo.qualitytouch.data.api.GestureKind
import net.belrevo.qualitytouch.ui.components.Kicker
import net.belrevo.qualitytouch.ui.components.QtPrimaryButton
import net.belrevo.qualitytouch.ui.theme.QtTheme

// Content of the mailbox card: quick gestures, a short note with send button,
// and up to six received items.
@Composable
private fun ColumnScope.MailboxCardBody(
    inbox: List<GestureDto>,
    sending: Boolean,
    haptics: QtHaptics,
    model: PaarViewModel,
    note: MutableState<String>,
) {
    Column(
        modifier = Modifier.padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Kicker("Briefkasten")
        Text(
            "Ein kleines Zeichen dalassen",
            color = QtTheme.colors.inkStrong,
            style = QtTheme.type.title
        )
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // The four gestures share the row equally, because each button takes weight 1.
            for (kind in listOf(
                GestureKind.DENK_AN_DICH,
                GestureKind.KUSS,
                GestureKind.UMARMUNG,
                GestureKind.HERZSCHLAG
            )) {
                Surface(
                    onClick = {
                        if (!sending) {
                            // Taps are ignored while a send is in flight, so the haptic only fires
                            // when a send actually starts. Heartbeat gets its own pattern and
                            // every other gesture gets a soft tick.
                            if (kind == GestureKind.HERZSCHLAG) haptics.heartbeat() else haptics.softTick()
                            model.sendGesture(kind)
                        }
                    },
                    modifier = Modifier.weight(1f),
                    shape = CircleShape,
                    color = QtTheme.colors.surface2,
                    border = BorderStroke(1.dp, QtTheme.colors.line)
                ) {
                    Column(
                        modifier = Modifier.padding(vertical = 12.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(2.dp)
                    ) {
                        Text(kind.glyph, color = QtTheme.colors.accentInk, style = QtTheme.type.title)
                        // Only the last word of the label is shown under the glyph.
                        Text(
                            kind.label.split(" ").last(),
                            color = QtTheme.colors.muted,
                            style = QtTheme.type.kicker
                        )
                    }
                }
            }
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(modifier = Modifier.weight(1f)) {
                // Every edit is cut to 1000 characters, so longer pasted text is trimmed rather
                // than rejected.
                QtField(note.value, { note.value = it.take(1000) }, "Ein paar Worte …")
            }
            // Sending needs at least one non-whitespace character, so a blank or spaces-only note
            // cannot be sent. The button is also disabled while a send is in flight.
            QtPrimaryButton(
                "Senden",
                enabled = !sending && note.value.trim().isNotEmpty(),
                onClick = { sendMailboxNote(model, note) }
            )
        }
        // With an empty inbox the whole section, heading included, is left out.
        if (inbox.isNotEmpty()) {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Kicker("Für dich hinterlassen", color = QtTheme.colors.calmInk)
                // At most six items are shown, in the order the inbox list already has.
                for (dto in inbox.take(6)) {
                    InboxRow(dto)
                }
            }
        }
    }
}
