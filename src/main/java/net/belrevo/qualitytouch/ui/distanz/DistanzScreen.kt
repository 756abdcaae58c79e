package net.belrevo.qualitytouch.ui.distanz

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import net.belrevo.qualitytouch.ui.LocalAppContainer
import net.belrevo.qualitytouch.core.QtHaptics
import net.belrevo.qualitytouch.core.QtSound
import net.belrevo.qualitytouch.data.distance.RoomStatus
import net.belrevo.qualitytouch.ui.components.ApplySystemBars
import net.belrevo.qualitytouch.ui.theme.QtTheme
import net.belrevo.qualitytouch.ui.theme.QualityTouchTheme

@Composable
fun DistanzScreen(onBack: () -> Unit) {
    QualityTouchTheme(darkTheme = true) {
        ApplySystemBars(dark = true)

        val container = LocalAppContainer.current
        // The factory is used only when no model exists yet for this screen; later compositions
        // get the same instance back.
        val model: DistanzViewModel = viewModel(
            factory = DistanzViewModel.factory(container.apiClient, container.roomClient),
        )

        val roomStatus by model.roomStatus.collectAsState()
        val shortcut by model.shortcut.collectAsState()
        val incoming by model.incomingSignal.collectAsState()
        val note by model.incomingNote.collectAsState()
        val heartPulse by model.heartPulse.collectAsState()
        val errorMsg by model.error.collectAsState()
        val busy by model.busy.collectAsState()

        val context = LocalContext.current
        val haptics = remember { QtHaptics(context) }
        val sounds = LocalAppContainer.current.sounds
        // Feedback whenever a touch signal arrives.
        LaunchedEffect(incoming) {
            // The effect reruns only when the signal value changes, so an equal signal arriving
            // again gives no new feedback; clearing it to null stays silent.
            if (incoming != null) {
                haptics.doubleTap()
                sounds.play(QtSound.Confirm)
            }
        }

        // Feedback for each heart pulse.
        LaunchedEffect(heartPulse) {
            // The counter starts at 0, so this skips the first composition; each later change of
            // the value buzzes once.
            if (heartPulse > 0) {
                haptics.thump()
                sounds.play(QtSound.HeartBeat)
            }
        }

        Box(modifier = androidx.compose.ui.Modifier.fillMaxSize().background(QtTheme.colors.bg)) {
            // Idle, Denied and Error all return to the choose stage so the user can try again;
            // every other status shows the live stage.
            when (roomStatus) {
                is RoomStatus.Idle, is RoomStatus.Denied, is RoomStatus.Error ->
                    ChooseStage(model, shortcut, roomStatus, errorMsg, busy, onBack)
                else -> LiveStage(model, shortcut, roomStatus, heartPulse, onBack)
            }

            // The overlays come after the stage inside the Box, so they draw on top of either
            // stage.
            incoming?.let { SignalOverlay(it) }
            note?.let { NoteOverlay(it) { model.dismissNote() } }
        }
    }
}

// ── choose ────────────────────────────────────────────────────────────────

@Composable
private fun ChooseStage(
    model: DistanzViewModel,
    shortcut: CoupleShortcut,
    roomStatus: RoomStatus,
    errorMsg: String?,
    busy: Boolean,
    onBack: () -> Unit,
) {
    val colors = QtTheme.colors
    val type = QtTheme.type
    // Saveable, so a typed code survives rotation.
    var otherCode by rememberSaveable { mutableStateOf("") }

    LazyColumn(
        modifier = androidx.compose.ui.Modifier
            .fillMaxSize()
            .statusBarsPadding(),
        contentPadding = androidx.compose.foundation.layout.PaddingValues(
            start = 22.dp, top = 14.dp,
            end = 22.dp, bottom = 28.dp,
        ),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        chooseStageList(roomStatus, errorMsg, shortcut, onBack, colors, type, model, busy, otherCode, this)
    }
}
