package net.belrevo.qualitytouch.ui.distanz

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import net.belrevo.qualitytouch.ui.components.Kicker
import net.belrevo.qualitytouch.ui.components.QtCard
import net.belrevo.qualitytouch.ui.components.QtGhostButton
import net.belrevo.qualitytouch.ui.theme.QtTheme

/**
 * Full-screen note overlay. It keeps no visible state of its own, so hiding it is left entirely to
 * the caller's onDone.
 */
@Composable
private fun NoteOverlay(text: String, onDone: () -> Unit) {
    val colors = QtTheme.colors
    // Tapping anywhere on the dimmed backdrop dismisses the note, without a ripple.
    Box(
        Modifier
            .fillMaxSize()
            .background(colors.bg.copy(alpha = 0.88f))
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = onDone),
        contentAlignment = Alignment.Center,
    ) {
        // The outer padding keeps the card off the screen edges, and the inner padding keeps the
        // content off the card border.
        QtCard(Modifier.padding(30.dp)) {
            Column(Modifier.padding(22.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Kicker("Für dich")
                Text(text, color = colors.ink, style = QtTheme.type.quote)
                // This uses the same callback as the backdrop tap, so both ways of closing behave
                // identically.
                QtGhostButton("Danke ❤", onDone)
            }
        }
    }
}
