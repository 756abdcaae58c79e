package net.belrevo.qualitytouch.ui.paar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import net.belrevo.qualitytouch.ui.components.QtPrimaryButton
import net.belrevo.qualitytouch.ui.theme.QtTheme

// Card content asking for the user's name; the save button stores the trimmed name.
@Composable
private fun ColumnScope.NameNudgeContent(pending: Boolean, model: PaarViewModel, draftName: MutableState<String>) {
        // Reads and writes go through the caller's state, so the draft outlives this content's
        // recompositions.
        var name by draftName
        Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text("Wie dürfen wir dich nennen?", style = QtTheme.type.titleSmall, color = QtTheme.colors.inkStrong)
            Text(
                "Dein Name erscheint bei deinem Lieblingsmenschen — statt eines anonymen Grußes.",
                style = QtTheme.type.bodySmall, color = QtTheme.colors.muted,
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The field takes whatever width the button leaves.
                Box(Modifier.weight(1f)) {
                    // Input is capped at 40 characters.
                    QtField(name, { name = it.take(40) }, "Dein Name")
                }
                // Disabled while a save is pending, so repeated taps can't send it again, and
                // while the name is blank after trimming, so whitespace-only input is never saved.
                // The 40-character cap counts spaces that trimming later removes.
                QtPrimaryButton(
                    "Speichern",
                    onClick = { model.setName(name.trim()) },
                    enabled = !pending && name.trim().isNotEmpty(),
                )
            }
        }
}
