package net.belrevo.qualitytouch.ui.distanz

import android.content.Context
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import net.belrevo.qualitytouch.data.distance.TouchSignal
import net.belrevo.qualitytouch.ui.components.Kicker
import net.belrevo.qualitytouch.ui.components.QtCard
import net.belrevo.qualitytouch.ui.components.QtGhostButton
import net.belrevo.qualitytouch.ui.components.StrokeIcon
import net.belrevo.qualitytouch.ui.theme.QtColors
import net.belrevo.qualitytouch.ui.theme.QtTypography

// List content of the live stage: room header, waiting card, signal card with the
// heart button, shortcut card and video call card.
private fun LazyListScope.liveStageItems(
    connected: Boolean,
    model: DistanzViewModel,
    onExit: () -> Unit,
    colors: QtColors,
    partner: String,
    typography: QtTypography,
    showHeart: MutableState<Boolean>,
    showShortcut: MutableState<Boolean>,
    shortcut: CoupleShortcut,
    context: Context,
) {
    // Room header
    item {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The room is left before onExit runs, so the exit action happens after the room is
            // gone. Keying on model and onExit rebuilds the lambda whenever either changes.
            val leaveStage = remember(model, onExit) {
                {
                    model.leaveRoom()
                    onExit()
                }
            }
            Surface(
                onClick = leaveStage,
                shape = CircleShape,
                color = colors.surface,
                border = BorderStroke(1.dp, colors.line),
            ) {
                Box(Modifier.size(40.dp), contentAlignment = Alignment.Center) {
                    StrokeIcon("M15 5l-7 7 7 7", colors.ink, size = 17.dp)
                }
            }
            Spacer(Modifier.width(14.dp))
            Column {
                // A null roomCode leaves the text after the separator empty.
                Kicker("Euer Raum · ${model.roomCode.orEmpty()}")
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(7.dp)) {
                    // The dot uses the calm colour only while connected and stays muted while
                    // waiting.
                    Box(Modifier.size(8.dp).background(if (connected) colors.calm else colors.muted, CircleShape))
                    Text(
                        if (connected) "$partner ist da" else "Wartet auf euch beide …",
                        color = if (connected) colors.calmInk else colors.muted, style = typography.bodySmall,
                    )
                    // The heart fades in and out with showHeart, beside the status text.
                    AnimatedVisibility(
                        visible = showHeart.value,
                        enter = fadeIn(),
                        exit = fadeOut(),
                    ) { Text("❤", color = colors.accent, style = typography.title) }
                }
            }
        }
    }

    // Waiting state
    if (!connected) item {
        // Shown only while not connected, and it drops out of the list once the partner joins.
        QtCard(highlighted = true) { waitingCardContent(typography, colors, model) }
    }

    // Signal toolbox
    item {
        QtCard {
            Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Kicker("Ein Zeichen senden")
                Text("Drüben kommt es als sanfte Vibration an.", color = colors.muted, style = typography.bodySmall)
                // Signals are laid out three per row. With seven entries the rows hold 3, 3 and 1,
                // and weight(1f) stretches a short last row's buttons to the full width.
                TouchSignal.entries.chunked(3).forEach { row ->
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        row.forEach { s ->
                            Surface(
                                onClick = remember(connected, model, s) {
                                    { if (connected) model.sendSignal(s) }
                                },
                                enabled = connected,
                                modifier = Modifier.weight(1f),
                                shape = RoundedCornerShape(14.dp), color = colors.surface2,
                                border = BorderStroke(1.dp, colors.line),
                            ) {
                                Column(
                                    Modifier.padding(vertical = 14.dp),
                                    horizontalAlignment = Alignment.CenterHorizontally,
                                    verticalArrangement = Arrangement.spacedBy(3.dp),
                                ) {
                                    // The glyph stays muted while disconnected, matching the
                                    // disabled button.
                                    Text(s.glyph, color = if (connected) colors.accentInk else colors.muted, style = typography.title)
                                    Text(s.label, color = colors.muted, style = typography.kicker)
                                }
                            }
                        }
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                    QtGhostButton(
                        "❤ Herz schweben lassen",
                        onClick = remember(model) { { model.sendHeart() } },
                        enabled = connected,
                    )
                }
            }
        }
    }

    // Shortcut card
    item { QtCard { shortcutCardContent(colors, showShortcut, connected, model, shortcut, typography) } }

    // Video call: the app leaves the room before the browser takes it over.
    item {
        val openVideoFromExplanation: () -> Unit = remember(model, context) {
            {
                // Nothing happens when videoUrl() returns null, and the room is left only when a
                // URL exists, so a failed lookup keeps the user in the room.
                model.videoUrl()?.let { url ->
                    model.leaveRoom()
                    CustomTabsIntent.Builder().build().launchUrl(context, Uri.parse(url))
                }
            }
        }
        // The whole card is the click target for opening the video room.
        QtCard(onClick = openVideoFromExplanation) {
            Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Kicker("Videoanruf", color = colors.accentInk)
                Text("Euer Videoraum — mit Feder-Streicheln", color = colors.inkStrong, style = typography.title)
                Text("Öffnet sich im Browser und übernimmt euren Raum nahtlos. Die App gibt ihren Platz dafür frei.", color = colors.muted, style = typography.bodySmall)
            }
        }
    }
}
