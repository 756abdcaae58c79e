/*
 * Shows a shared-room screen driven by one DistanzViewModel, whose state flows are collected at
 * the top and passed down. While the status is Idle, Denied or Error, a choose stage offers an
 * optional couple shortcut, room creation or joining by code. Any other status shows a live stage
 * that sends touch signals, hearts and notes and opens a video call. Incoming signals and notes
 * cover either stage as full-screen overlays, and changes to the signal or the heart-pulse counter
 * start haptic and sound feedback. Each stage reads theme values and holds its input state, then
 * passes them to a LazyListScope builder whose cards call the view model.
 */
package net.belrevo.qualitytouch.ui.distanz

import android.content.Context
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.delay
import net.belrevo.qualitytouch.core.QtHaptics
import net.belrevo.qualitytouch.data.distance.RoomStatus
import net.belrevo.qualitytouch.data.distance.TouchSignal
import net.belrevo.qualitytouch.ui.LocalAppContainer
import net.belrevo.qualitytouch.ui.components.ApplySystemBars
import net.belrevo.qualitytouch.ui.components.Kicker
import net.belrevo.qualitytouch.ui.components.QtCard
import net.belrevo.qualitytouch.ui.components.QtGhostButton
import net.belrevo.qualitytouch.ui.components.QtIcons
import net.belrevo.qualitytouch.ui.components.QtPrimaryButton
import net.belrevo.qualitytouch.ui.components.StrokeIcon
import net.belrevo.qualitytouch.ui.theme.QtColors
import net.belrevo.qualitytouch.ui.theme.QtTheme
import net.belrevo.qualitytouch.ui.theme.QtTypography
import net.belrevo.qualitytouch.ui.theme.QualityTouchTheme

@Composable
fun DistanzScreen(onBack: () -> Unit) {
    // Forces the dark variant of the theme and dark system bars for this screen, whatever the
    // device setting; every QtTheme value read below comes from this scope.
    QualityTouchTheme(darkTheme = true) {
        ApplySystemBars(dark = true)

        val container = LocalAppContainer.current
        // The view model is built through a factory fed with the container's apiClient and
        // roomClient, so the same instance is returned on every recomposition for the current
        // ViewModelStoreOwner.
        val model: DistanzViewModel = viewModel(
            factory = DistanzViewModel.factory(container.apiClient, container.roomClient),
        )

        val roomStatus by model.roomStatus.collectAsState()
        val shortcut by model.shortcut.collectAsState()
        // Both the State object and its delegated value are kept: the value keys the effect below,
        // while the feedback helper receives the State itself rather than a snapshot of the value.
        val incomingState = model.incomingSignal.collectAsState()
        val incoming by incomingState
        val note by model.incomingNote.collectAsState()
        // Same split for the heart-pulse counter, an Int that LiveStage also receives as
        // pulseCount.
        val heartPulseState = model.heartPulse.collectAsState()
        val heartPulse by heartPulseState
        val errorMsg by model.error.collectAsState()
        val busy by model.busy.collectAsState()

        val context = LocalContext.current
        // Remembered so one QtHaptics instance is built per composition instead of one on every
        // recomposition.
        val haptics = remember { QtHaptics(context) }
        val sounds = LocalAppContainer.current.sounds
        // Feedback whenever a touch signal arrives.
        LaunchedEffect(incoming) {
            // Keyed on the signal value. Every change, including a change back to null, cancels
            // the coroutine still handling the previous value and starts a new one.
            playIncomingSignal(incomingState, haptics, sounds)
        }

        // Feedback for each heart pulse.
        LaunchedEffect(heartPulse) {
            // The counter changes on each pulse, so each increment restarts this effect even when
            // pulses come close together, and the previous run is cancelled.
            playHeartbeat(haptics, sounds, heartPulseState)
        }

        Box(modifier = Modifier.fillMaxSize().background(QtTheme.colors.bg)) {
            // Idle, Denied and Error all show the choose stage. Every other status, Connected
            // included, shows the live stage, which itself tells Connected apart from the rest.
            when (roomStatus) {
                is RoomStatus.Idle, is RoomStatus.Denied, is RoomStatus.Error ->
                    ChooseStage(model, shortcut, roomStatus, errorMsg, busy, onBack)
                else -> LiveStage(model, shortcut, roomStatus, heartPulse, onBack)
            }

            // Drawn after the stage inside the same Box, so the overlays cover it. When both are
            // non-null, the note overlay lies on top of the signal overlay.
            incoming?.let { SignalOverlay(it) }
            // Dismissal goes through the model, and the overlay disappears once incomingNote emits
            // null.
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
    // Held here rather than inside the join item, so the text field and submitJoin share one
    // MutableState. rememberSaveable keeps the typed code across configuration changes.
    val otherCode = rememberSaveable { mutableStateOf("") }

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding(),
        contentPadding = PaddingValues(
            start = 22.dp, top = 14.dp,
            end = 22.dp, bottom = 28.dp,
        ),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // The builder extension is not composable itself, so the theme values and the hoisted
        // state are read here and passed in.
        chooseStageItems(roomStatus, errorMsg, shortcut, onBack, colors, type, model, busy, otherCode)
    }
}

// Lazy list items of the room-choice stage: header, intro text, an error or denial notice,
// the linked-couple card, the create-room card and the join-room card.
private fun LazyListScope.chooseStageItems(
    status: RoomStatus,
    error: String?,
    couple: CoupleShortcut,
    onBack: () -> Unit,
    c: QtColors,
    t: QtTypography,
    model: DistanzViewModel,
    busy: Boolean,
    codeState: MutableState<String>,
) {
    // Delegates to the hoisted state. Reads of code inside the item lambdas happen during that
    // item's composition, so typing recomposes the join card that reads it.
    var code by codeState

    item { ChooseStageHeader(onBack, c) }

    // ── Headline ──
    item {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(
                "Ein Raum nur für euch.",
                style = t.hero,
                color = c.inkStrong,
            )
            Text(
                "Berührungssignale, die drüben als Vibration ankommen, kleine Worte — und euer Videoanruf.",
                style = t.body,
                color = c.muted,
            )
        }
    }

    item { HandshakeHero() }

    // ── Room denied / error ──
    val denied = status is RoomStatus.Denied
    // One notice at most, in priority order: a denial always shows the fixed full-room text, an
    // Error status shows its own message, and only otherwise the model's error string appears.
    // Example: status Error("timeout") with errorMsg "x" shows "timeout"; Idle with a null
    // errorMsg adds no item at all.
    val shownError = if (denied) {
        "In diesem Raum seid ihr schon zu zweit."
    } else if (status is RoomStatus.Error) {
        status.message
    } else {
        error
    }
    shownError?.let { msg ->
        item {
            // The notice card is drawn selected, and a tap calls clearError on the model. The item
            // disappears only when a later composition finds no message.
            QtCard(
                selected = true,
                onClick = { model.clearError() },
            ) {
                Text(msg, style = t.bodySmall, color = c.accentInk, modifier = Modifier.padding(16.dp))
            }
        }
    }

    // ── Couple shortcut (only when linked) ──
    if (couple.linked) {
        // Hidden unless the couple is linked. While busy, the card still takes taps but the lambda
        // ignores them, unlike the buttons below, which are disabled.
        item {
            QtCard(
                onClick = { if (!busy) model.connectCouple() },
            ) {
                Row(
                    modifier = Modifier.padding(20.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(14.dp),
                ) {
                    Surface(shape = CircleShape, color = c.accent) {
                        Box(
                            modifier = Modifier.size(46.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            StrokeIcon(
                                QtIcons.HERZ,
                                color = c.onAccent,
                                size = 21.dp,
                            )
                        }
                    }
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        // Falls back to a generic phrase when partnerName is null.
                        Text(
                            "Direkt mit ${couple.partnerName ?: "deinem Lieblingsmenschen"} verbinden",
                            style = t.title,
                            color = c.inkStrong,
                        )
                        Text(
                            "Euer fester Raum — drüben klingelt es leise.",
                            style = t.bodySmall,
                            color = c.muted,
                        )
                    }
                }
            }
        }
    }

    // ── Create / join ──
    item {
        QtCard {
            Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Kicker("Neuer Raum")
                Text(
                    "Raum erstellen und Code teilen",
                    style = t.titleSmall,
                    color = c.inkStrong,
                )
                // Disabled while the model reports busy.
                QtPrimaryButton("Raum erstellen", enabled = !busy, onClick = { model.createRoom() })
            }
        }
    }
    item {
        QtCard {
            Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Kicker("Beitreten")
                Text(
                    "Du hast einen Raum-Code?",
                    style = t.titleSmall,
                    color = c.inkStrong,
                )
                // The field stores upper-case text cut to six characters as it is typed, so
                // pasting "abc1234" leaves "ABC123".
                OutlinedTextField(
                    value = code,
                    // Codes are upper case and at most six characters long
                    onValueChange = { code = it.uppercase().take(6) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Code", style = t.bodySmall) },
                    singleLine = true,
                    shape = RoundedCornerShape(12.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedBorderColor = c.accent,
                        unfocusedBorderColor = c.lineStrong,
                        focusedTextColor = c.ink,
                        unfocusedTextColor = c.ink,
                        cursorColor = c.accent,
                        focusedLabelColor = c.accentInk,
                        unfocusedLabelColor = c.muted,
                    ),
                )
                // Enabled only for four or more non-blank-edge characters. Combined with the cap
                // of six, trimmed lengths 4–6 pass; " AB1" trims to 3 and stays disabled.
                // `submitJoin` trims the text before joining.
                QtGhostButton("Beitreten", enabled = !busy && code.trim().length >= 4, onClick = { submitJoin(model, codeState) })
            }
        }
    }

}

// ───────────────── Handshake illust ─────────────────
@Composable
private fun HandshakeHero() {
    // Decorative image for the choose stage: a 16:9 rounded box with a radial accent glow, holding
    // a fixed-size canvas with two mirrored figures and a heart between them.
    val qt = QtTheme.colors
    // The gradient centre is Offset.Unspecified, which Compose resolves to the centre of the box.
    // The radius is 600 pixels, not dp, so how far the glow reaches relative to the box varies
    // with density. The stops are alpha 0.2 at the centre, 0.04 at 70 % of the radius, and flat
    // beyond that.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(16f / 9f)
            .clip(RoundedCornerShape(20.dp))
            .background(
                Brush.radialGradient(
                    colorStops = arrayOf(
                        0f to qt.accent.copy(alpha = 0.2f),
                        0.7f to qt.accent.copy(alpha = 0.04f),
                        1f to qt.accent.copy(alpha = 0.04f),
                    ),
                    center = Offset.Unspecified,
                    radius = 600f,
                ),
            ),
        contentAlignment = Alignment.Center,
    ) {
        // The canvas is 200×110 dp, and every coordinate below is a fraction of w and h. For
        // example, x = 0.05·w is 10 dp and y = 0.85·h is 93.5 dp.
        Canvas(modifier = Modifier.size(200.dp, 110.dp)) {
            val w = size.width
            val h = size.height
            // Stroke width is converted from dp, so line thickness follows density the way the
            // canvas size does.
            val stroke = 2.5.dp.toPx()
            val pathColor = qt.accent.copy(alpha = 0.7f)

            // Torso right
            drawPath(
                path = Path().apply {
                    // The open path rises from the lower left through two quadratic curves to
                    // (0.45w, 0.62h), then drops straight to 0.85h beside the centre. It is only
                    // stroked, never filled.
                    moveTo(w * 0.05f, h * 0.85f)
                    quadraticBezierTo(w * 0.18f, h * 0.55f, w * 0.32f, h * 0.50f)
                    quadraticBezierTo(w * 0.44f, h * 0.48f, w * 0.45f, h * 0.62f)
                    lineTo(w * 0.45f, h * 0.85f)
                },
                color = pathColor, style = Stroke(width = stroke, cap = StrokeCap.Round, join = StrokeJoin.Round),
            )
            // Two short ground strokes at 0.90h under this figure, running from 0.04w to 0.14w and
            // from 0.30w to 0.42w.
            drawLine(pathColor, Offset(w * 0.04f, h * 0.90f), Offset(w * 0.14f, h * 0.90f), stroke, StrokeCap.Round)
            drawLine(pathColor, Offset(w * 0.30f, h * 0.90f), Offset(w * 0.42f, h * 0.90f), stroke, StrokeCap.Round)

            // Torso left
            drawPath(
                path = Path().apply {
                    // Mirror image of the first figure: every x is 1 − x of its counterpart (0.05
                    // → 0.95, 0.32 → 0.68), with the same y values.
                    moveTo(w * 0.95f, h * 0.85f)
                    quadraticBezierTo(w * 0.82f, h * 0.55f, w * 0.68f, h * 0.50f)
                    quadraticBezierTo(w * 0.56f, h * 0.48f, w * 0.55f, h * 0.62f)
                    lineTo(w * 0.55f, h * 0.85f)
                },
                color = pathColor, style = Stroke(width = stroke, cap = StrokeCap.Round, join = StrokeJoin.Round),
            )
            // Mirrored ground strokes. Their start and end points are swapped relative to the
            // first pair, which makes no visible difference with round caps.
            drawLine(pathColor, Offset(w * 0.96f, h * 0.90f), Offset(w * 0.86f, h * 0.90f), stroke, StrokeCap.Round)
            drawLine(pathColor, Offset(w * 0.70f, h * 0.90f), Offset(w * 0.58f, h * 0.90f), stroke, StrokeCap.Round)

            // Heart
            val heartPath = Path().apply {
                // Closed heart, symmetric about x = 0.5. The tip is at (0.5w, 0.68h), the lobes
                // top out at 0.42h around 0.43w and 0.57w, and the cleft sits at 0.48h.
                moveTo(w * 0.50f, h * 0.68f)
                cubicTo(w * 0.44f, h * 0.60f, w * 0.38f, h * 0.55f, w * 0.38f, h * 0.48f)
                cubicTo(w * 0.38f, h * 0.45f, w * 0.40f, h * 0.42f, w * 0.43f, h * 0.42f)
                cubicTo(w * 0.46f, h * 0.42f, w * 0.49f, h * 0.45f, w * 0.50f, h * 0.48f)
                cubicTo(w * 0.51f, h * 0.45f, w * 0.54f, h * 0.42f, w * 0.57f, h * 0.42f)
                cubicTo(w * 0.60f, h * 0.42f, w * 0.62f, h * 0.45f, w * 0.62f, h * 0.48f)
                cubicTo(w * 0.62f, h * 0.55f, w * 0.56f, h * 0.60f, w * 0.50f, h * 0.68f)
                close()
            }
            // The fill is drawn first at 55 % alpha, then the full-colour outline goes on top.
            // Swapping the two calls would paint the translucent fill over the inner half of the
            // outline.
            drawPath(heartPath, color = qt.accent.copy(alpha = 0.55f))
            drawPath(heartPath, color = qt.accent, style = Stroke(width = stroke, cap = StrokeCap.Round, join = StrokeJoin.Round))
        }
    }
}

// Header row of the choose stage: round back button plus the kicker title
@Composable
private fun LazyItemScope.ChooseStageHeader(onClick: () -> Unit, colors: QtColors) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Giving the Surface an onClick makes the whole 40 dp circle the back target.
        Surface(
            onClick = onClick,
            shape = CircleShape,
            color = colors.surface,
            border = BorderStroke(1.dp, colors.line),
        ) {
            Box(Modifier.size(40.dp), contentAlignment = Alignment.Center) {
                StrokeIcon(
                    QtIcons.ZURUECK,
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
 * Reads the code at click time and trims it before joining. Because the field caps input at six
 * characters, at most six characters reach join.
 */
private fun submitJoin(model: DistanzViewModel, code: MutableState<String>) =
    model.join(liveStageText(code).trim())

private fun liveStageText(fill: MutableState<String>) = fill.value

private fun liveStageFlag(fill: MutableState<Boolean>) = fill.value

/**
 * Writes through the MutableState, so composables that read its value recompose.
 */
private fun setLiveStageFlag(fill: MutableState<Boolean>, value: Boolean) {
    fill.value = value
}

@Composable
private fun LiveStage(
    model: DistanzViewModel,
    shortcut: CoupleShortcut,
    status: RoomStatus,
    pulseCount: Int,
    onExit: () -> Unit,
) {
    val colors = QtTheme.colors
    val type = QtTheme.type
    val context = LocalContext.current
    // The note draft survives configuration changes and is separate from the join code held by
    // ChooseStage.
    val noteDraft = rememberSaveable { mutableStateOf("") }
    // Only Connected counts. Any other status that reaches this stage shows the waiting card and
    // disables the signal, heart and send controls.
    val connected = status is RoomStatus.Connected
    val partnerLabel = shortcut.partnerName ?: "Dein Gegenüber"
    // One-shot heart for each partner beat, hidden again after a short moment
    val heartState = remember { mutableStateOf(false) }
    // Keyed on the pulse counter, so entering the stage with a non-zero count shows the heart
    // once, while 0 shows nothing. A new pulse within 1600 ms restarts the effect and cancels the
    // pending hide: pulses at 0 ms and 1000 ms keep the heart visible until 2600 ms.
    LaunchedEffect(pulseCount) {
        if (pulseCount > 0) {
            setLiveStageFlag(heartState, true)
            delay(1600L)
            setLiveStageFlag(heartState, false)
        }
    }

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
        liveStageItems(connected, model, onExit, colors, partnerLabel, type,
            heartState, noteDraft, shortcut, context)
    }
}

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
    noteDraft: MutableState<String>,
    shortcut: CoupleShortcut,
    context: Context,
) {
    // Room header
    item {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Leaves the room before calling onExit, so the model is told before navigation
            // happens. Remembered per model and onExit, so the Surface gets a stable lambda.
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
                    StrokeIcon(QtIcons.ZURUECK, colors.ink, size = 17.dp)
                }
            }
            Spacer(Modifier.width(14.dp))
            Column {
                // A null roomCode renders as an empty suffix after the separator.
                Kicker("Euer Raum · ${model.roomCode.orEmpty()}")
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(7.dp)) {
                    // An 8 dp status dot, in the calm colour when connected and muted otherwise,
                    // matching the colour of the text beside it.
                    Box(Modifier.size(8.dp).background(if (connected) colors.calm else colors.muted, CircleShape))
                    Text(
                        if (connected) "$partner ist da" else "Wartet auf euch beide …",
                        color = if (connected) colors.calmInk else colors.muted, style = typography.bodySmall,
                    )
                    // Reading showHeart.value here ties this item to the flag set by LiveStage's
                    // pulse effect, and the heart fades in and out instead of popping.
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
        // Shown only while not connected, holding the room code to share.
        QtCard(selected = true) { RoomCodeCardContent(typography, colors, model) }
    }

    // Signal toolbox
    item {
        QtCard {
            Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Kicker("Ein Zeichen senden")
                Text("Drüben kommt es als sanfte Vibration an.", color = colors.muted, style = typography.bodySmall)
                // Signals are laid out three per row in enum order. weight(1f) splits each row
                // among its own tiles only, so with seven entries the rows would hold 3, 3 and 1,
                // and the last tile would span the full width.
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
                                    Text(s.glyph, color = if (connected) colors.accentInk else colors.muted, style = typography.title)
                                    Text(s.label, color = colors.muted, style = typography.kicker)
                                }
                            }
                        }
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                    // Like the signal tiles, the heart button works only while connected.
                    QtGhostButton(
                        "❤ Herz schweben lassen",
                        onClick = remember(model) { { model.sendHeart() } },
                        enabled = connected,
                    )
                }
            }
        }
    }

    // Note card
    item { QtCard { NoteCardContent(colors, noteDraft, connected, model, shortcut, typography) } }

    // Video call: the app leaves the room before the browser takes it over.
    item {
        // With a null videoUrl the tap does nothing and the room is kept. With a URL, leaveRoom
        // runs first, then the page opens in a Custom Tab.
        val openVideo: () -> Unit = remember(model, context) {
            {
                model.videoUrl()?.let { url ->
                    model.leaveRoom()
                    CustomTabsIntent.Builder().build().launchUrl(context, Uri.parse(url))
                }
            }
        }
        QtCard(onClick = openVideo) {
            Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Kicker("Videoanruf", color = colors.accentInk)
                Text("Euer Videoraum — mit Feder-Streicheln", color = colors.inkStrong, style = typography.title)
                Text("Öffnet sich im Browser und übernimmt euren Raum nahtlos. Die App gibt ihren Platz dafür frei.", color = colors.muted, style = typography.bodySmall)
            }
        }
    }
}

@Composable
private fun ColumnScope.RoomCodeCardContent(
    typography: QtTypography,
    colors: QtColors,
    model: DistanzViewModel,
) {
    // A null code becomes an empty string, so the row holds no tiles. A six-character code gives
    // six 40×50 dp tiles and five 7 dp gaps, 275 dp wide in total; the Row does not wrap.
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
            code.forEach { char ->
                Surface(
                    shape = RoundedCornerShape(10.dp),
                    color = colors.surface,
                    border = BorderStroke(1.dp, colors.line),
                ) {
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

// Card content of the live stage: the note field, the send button and the shortcut hint.
@Composable
private fun ColumnScope.NoteCardContent(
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
        // Sends the trimmed draft and clears the field right after the call, in the same click.
        // The button is enabled only while connected and with non-blank text, so "  \n" trims to
        // empty and keeps it disabled.
        QtPrimaryButton(
            text = "Senden",
            onClick = {
                model.sendNote(noteDraft.value.trim())
                noteDraft.value = ""
            },
            enabled = sendEnabled && noteDraft.value.trim().isNotEmpty(),
        )
        // The hint appears only for linked couples.
        if (shortcut.linked) {
            Text(
                "Wird zusätzlich verschlüsselt in eurem Journal aufbewahrt.",
                color = colors.muted,
                style = type.kicker,
            )
        }
    }
}

@Composable
private fun SignalOverlay(signal: TouchSignal) {
    val colors = QtTheme.colors
    // Covers the screen with the background colour at 88 % alpha. It has no dismiss action of its
    // own, so it stays until the model's incomingSignal becomes null.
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
        // The card sits 30 dp inside the screen edges, and its thank-you button calls the same
        // onDone as the backdrop.
        QtCard(Modifier.padding(30.dp)) {
            Column(Modifier.padding(22.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Kicker("Für dich")
                Text(text, color = colors.ink, style = QtTheme.type.quote)
                QtGhostButton("Danke ❤", onDone)
            }
        }
    }
}
