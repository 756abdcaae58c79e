package net.belrevo.qualitytouch.ui.distanz

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import net.belrevo.qualitytouch.data.distance.RoomStatus
import net.belrevo.qualitytouch.ui.components.Kicker
import net.belrevo.qualitytouch.ui.components.StrokeIcon
import net.belrevo.qualitytouch.ui.theme.QtColors
import net.belrevo.qualitytouch.ui.theme.QtTheme

// Header row of the choose stage: round back button plus the kicker title
@Composable
private fun LazyItemScope.chooseStageItem(onClick: () -> Unit, colors: QtColors) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Surface(
            onClick = onClick,
            shape = CircleShape,
            color = colors.surface,
            border = BorderStroke(1.dp, colors.line),
        ) {
            // Fixed 40 dp box keeps the round button a steady tap target around the 17 dp icon.
            Box(Modifier.size(40.dp), contentAlignment = Alignment.Center) {
                StrokeIcon(
                    "M15 5l-7 7 7 7",
                    colors.ink,
                    size = 17.dp,
                )
            }
        }
        Spacer(Modifier.width(14.dp))
        Kicker("Nähe auf Distanz")
    }
}

/**
 * Surrounding whitespace is dropped before joining, so " ab12 " joins as "ab12".
 */
private fun submitJoin(model: DistanzViewModel, server: MutableState<String>) =
    model.join(chooseStageText(server).trim())

private fun liveStageText(fill: MutableState<String>) = fill.value

private fun liveStageFlag(fill: MutableState<Boolean>) = fill.value

private fun setLiveStageFlag(fill: MutableState<Boolean>, value: Boolean) {
    fill.value = value
}

@Composable
private fun LiveStage(
    model: DistanzViewModel,
    shortcut: CoupleShortcut,
    status: RoomStatus,
    pulseCount: Int,
    onOpenPair: () -> Unit,
) {
    val colors = QtTheme.colors
    val type = QtTheme.type
    val context = LocalContext.current
    // Typed text is kept with rememberSaveable so it survives recreation, while the heart flag
    // uses plain remember and starts hidden again.
    val messages = rememberSaveable { mutableStateOf("") }
    val connected = status is RoomStatus.Connected
    // Fallback label for when no partner name is known.
    val partnerLabel = shortcut.partnerName ?: "Dein Gegenüber"
    // One-shot heart for each partner beat, hidden again after a short moment
    val heartState = remember { mutableStateOf(false) }
    // Keyed on pulseCount, so each new beat cancels the pending delay and starts it again; the
    // heart stays visible 1600 ms after the latest beat. The zero check keeps it hidden on first
    // composition, before any beat has arrived.
    LaunchedEffect(pulseCount) {
        if (pulseCount > 0) {
            setLiveStageFlag(heartState, true)
            delay(1600L)
            setLiveStageFlag(heartState, false)
        }
    }

    // statusBarsPadding keeps the first item below the system status bar.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding(),
        contentPadding = PaddingValues(
            start = 22.dp,
            top = 14.dp,
            end = 22.dp,
            bottom = 28.dp,
        ),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        liveStageContent(connected, model, onOpenPair, colors, partnerLabel, type,
            heartState, messages, shortcut, context)
    }
}
