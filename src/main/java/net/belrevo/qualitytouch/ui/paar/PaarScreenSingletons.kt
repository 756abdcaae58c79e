/*
 * Stores the pairing screen's fixed pieces as composable lambda values. Two are plain text rows
 * for a lazy list, and the rest build the "Nähe auf Distanz" card. distanzCardContent lays out a
 * row with an accent badge, a weighted title and subtitle column and a trailing arrow icon, and it
 * hands distanzBadge to the badge's Surface as its content. All colours and text styles come from
 * QtTheme.
 */
package net.belrevo.qualitytouch.ui.paar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import net.belrevo.qualitytouch.ui.components.QtIcons
import net.belrevo.qualitytouch.ui.components.StrokeIcon
import net.belrevo.qualitytouch.ui.theme.QtTheme

object PaarScreenSingletons {
    /**
     * Muted small body text only, with no progress indicator of its own.
     */
    internal val loadingText: @Composable LazyItemScope.() -> Unit = {
        Text("Einen Moment …", style = QtTheme.type.bodySmall, color = QtTheme.colors.muted)
    }

    internal val pairingIntro: @Composable LazyItemScope.() -> Unit = {
        Text(
            "Verbindet zwei Geräte — ganz ohne Konto, in einer Minute.",
            style = QtTheme.type.body, color = QtTheme.colors.muted,
        )
    }

    // Content of the circular accent badge in the pairing card.
    internal val distanzBadge: @Composable () -> Unit = {
        Box(Modifier.size(46.dp), contentAlignment = Alignment.Center) {
            // The icon uses onAccent so it stands out against the accent fill that the Surface in
            // distanzCardContent draws behind this Box.
            StrokeIcon(
                QtIcons.PAAR,
                color = QtTheme.colors.onAccent, size = 22.dp,
            )
        }
    }

    /**
     * The ColumnScope receiver lets a Column-based card take this as its content. The Row inside
     * adds 20 dp padding on all sides and puts 14 dp gaps between the badge, the text and the
     * arrow.
     */
    internal val distanzCardContent: @Composable ColumnScope.() -> Unit = {
        Row(Modifier.padding(20.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            // The Surface takes its size from distanzBadge, so CircleShape clips the fixed
            // 46 dp Box to a 46 dp circle with the 22 dp icon centred.
            Surface(shape = CircleShape, color = QtTheme.colors.accent, content = distanzBadge)
            // weight(1f) resolves against the enclosing Row, not the ColumnScope receiver, so the
            // text column takes all the width the badge and arrow leave, which pushes the arrow to
            // the row's end.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(
                    "Nähe auf Distanz",
                    style = QtTheme.type.title,
                    color = QtTheme.colors.inkStrong,
                )
                Text(
                    "Videoraum, Berührungssignale und gemeinsame Rituale.",
                    style = QtTheme.type.bodySmall,
                    color = QtTheme.colors.muted,
                )
            }
            StrokeIcon(QtIcons.WEITER, color = QtTheme.colors.muted, size = 17.dp)
        }
    }
}
