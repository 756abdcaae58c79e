package net.belrevo.qualitytouch.ui.distanz

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import net.belrevo.qualitytouch.ui.components.Kicker
import net.belrevo.qualitytouch.ui.theme.QtColors
import net.belrevo.qualitytouch.ui.theme.QtTypography

/**
 * The ColumnScope receiver means this can only be called inside a Column.
 */
@Composable
private fun ColumnScope.LiveStageCardContent(
    typography: QtTypography,
    colors: QtColors,
    model: DistanzViewModel,
) {
    // A null room code becomes an empty string, so the row shows no tiles while the kicker and
    // caption still appear.
    val code = model.roomCode ?: ""
    Column(
        modifier = Modifier.padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Kicker label, then one bordered tile per room-code character.
        Kicker("Raum-Code teilen")
        Row(
            horizontalArrangement = Arrangement.spacedBy(7.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The row does not wrap, so its width grows with the code length: six characters take
            // 6 × 40 + 5 × 7 = 275 dp plus padding.
            code.forEach { char ->
                Surface(
                    shape = RoundedCornerShape(10.dp),
                    color = colors.surface,
                    border = BorderStroke(1.dp, colors.line),
                ) {
                    // The fixed size makes every tile the same size whatever the glyph width, so
                    // the characters line up.
                    Box(
                        contentAlignment = Alignment.Center,
                        modifier = Modifier.size(width = 40.dp, height = 50.dp),
                    ) {
                        Text(
                            text = char.toString(),
                            style = typography.title,
                            color = colors.inkStrong,
                        )
                    }
                }
            }
        }
        // Caption.
        Text(
            text = "Funktioniert in der App und im Browser — ganz ohne Konto.",
            style = typography.bodySmall,
            color = colors.muted,
        )
    }
}
