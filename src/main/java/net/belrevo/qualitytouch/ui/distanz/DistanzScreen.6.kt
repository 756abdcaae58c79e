package net.belrevo.qualitytouch.ui.distanz

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import net.belrevo.qualitytouch.data.distance.TouchSignal
import net.belrevo.qualitytouch.ui.components.Kicker
import net.belrevo.qualitytouch.ui.components.QtPrimaryButton
import net.belrevo.qualitytouch.ui.theme.QtColors
import net.belrevo.qualitytouch.ui.theme.QtTheme
import net.belrevo.qualitytouch.ui.theme.QtTypography

// Card content of the live stage: the note field, the send button and the shortcut hint.
@Composable
private fun ColumnScope.LiveStageCardContent(
    colors: QtColors,
    noteDraft: MutableState<String>,
    sendEnabled: Boolean,
    model: DistanzViewModel,
    shortcut: CoupleShortcut,
    type: QtTypography,
) {
    Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Kicker("Ein paar Worte")
        val fieldShape = RoundedCornerShape(12.dp)
        // Input is cut to its first 600 characters, so a longer paste is shortened rather than
        // refused and the draft never exceeds 600.
        OutlinedTextField(
            value = noteDraft.value,
            onValueChange = { noteDraft.value = it.take(600) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Liebesnotiz …", style = type.bodySmall) },
            minLines = 2,
            shape = fieldShape,
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = colors.ink,
                unfocusedTextColor = colors.ink,
                cursorColor = colors.accent,
                focusedBorderColor = colors.accent,
                unfocusedBorderColor = colors.lineStrong,
                focusedLabelColor = colors.accentInk,
                unfocusedLabelColor = colors.muted,
            ),
        )
        // The note is trimmed before sending, and the draft is cleared once sendNote returns. The
        // button stays disabled while the trimmed draft is empty, so a note of only whitespace is
        // never sent.
        QtPrimaryButton(
            text = "Senden",
            onClick = {
                model.sendNote(noteDraft.value.trim())
                noteDraft.value = ""
            },
            enabled = sendEnabled && noteDraft.value.trim().isNotEmpty(),
        )
        // The journal hint is shown only when the shortcut is linked.
        if (shortcut.linked) {
            Text(
                "Wird zusätzlich verschlüsselt in eurem Journal aufbewahrt.",
                color = colors.muted,
                style = type.kicker,
            )
        }
    }
}

/**
 * Full-size overlay that shows a touch signal's glyph and its hint, centered.
 */
@Composable
private fun SignalOverlay(signal: TouchSignal) {
    val colors = QtTheme.colors
    // Covers the whole parent with a mostly opaque backdrop (alpha 0.88), so the signal stays
    // readable over whatever lies beneath.
    Box(
        Modifier.fillMaxSize().background(colors.bg.copy(alpha = 0.88f)),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(signal.glyph, style = QtTheme.type.hero, color = colors.accent)
            Text(signal.hint, style = QtTheme.type.quote, color = colors.inkSoft, textAlign = TextAlign.Center)
        }
    }
}
