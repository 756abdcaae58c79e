package net.belrevo.qualitytouch.ui.distanz

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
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
import androidx.compose.ui.unit.dp
import net.belrevo.qualitytouch.data.distance.RoomStatus
import net.belrevo.qualitytouch.ui.components.Kicker
import net.belrevo.qualitytouch.ui.components.QtCard
import net.belrevo.qualitytouch.ui.components.QtGhostButton
import net.belrevo.qualitytouch.ui.components.QtPrimaryButton
import net.belrevo.qualitytouch.ui.components.StrokeIcon
import net.belrevo.qualitytouch.ui.theme.QtColors
import net.belrevo.qualitytouch.ui.theme.QtTypography
import net.belrevo.qualitytouch.ui.theme.qt

// Lazy list items of the room-choice stage: header, intro text, an error or denial notice,
// the linked-couple card, the create-room card and the join-room card.
private fun LazyListScope.chooseStageItems(
    status: net.belrevo.qualitytouch.data.distance.RoomStatus,
    error: String?,
    couple: CoupleShortcut,
    onNavigateToSenden: () -> Unit,
    c: QtColors,
    t: QtTypography,
    model: DistanzViewModel,
    busy: Boolean,
    codeState: MutableState<String>,
) {
    // The typed code lives in the caller's state rather than in an item, so it survives when the
    // join card scrolls out of the lazy list and is disposed. Writes through `code` update
    // `codeState`.
    var code by codeState

    item { chooseStageHeader(onNavigateToSenden, c, this) }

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
    // Precedence: a denied room wins over a status error, which wins over the view model's
    // `error`. When all are null, no notice item is added.
    val shownError = if (denied) {
        "In diesem Raum seid ihr schon zu zweit."
    } else if (status is RoomStatus.Error) {
        status.message
    } else {
        error
    }
    shownError?.let { msg ->
        item {
            // Tapping the notice calls `clearError()`. What that resets depends on the view model.
            QtCard(
                padding = 14.dp,
                tinted = true,
                onClick = { model.clearError() },
            ) {
                Text(msg, style = t.bodySmall, color = c.accentInk, modifier = Modifier.padding(16.dp))
            }
        }
    }

    // ── Couple shortcut (only when linked) ──
    if (couple.linked) {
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
                                "M12 21s-7-4.35-9.5-8.5C1 9 2.5 5.5 6 5.5c2 0 3.5 1.2 6 4 2.5-2.8 4-4 6-4 3.5 0 5 3.5 3.5 7C19 16.65 12 21 12 21Z",
                                tint = c.onAccent,
                                size = 21.dp,
                            )
                        }
                    }
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        // `partnerName` may be null; a generic phrase fills in so the title never
                        // shows "null".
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
                // Pasted text is upper-cased and then cut, so "abcdefgh" becomes "ABCDEF". Spaces
                // count toward the six characters.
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
                // `joinRoom` gets the untrimmed text.
                QtGhostButton("Beitreten", enabled = !busy && code.trim().length >= 4, onClick = { model.joinRoom(code) })
            }
        }
    }

}

// ───────────────── Handshake illust ─────────────────
@Composable
private fun HandshakeHero() {
    // The theme colors are read here, in the composable body, and captured for the draw lambda
    // below.
    val qt = MaterialTheme.qt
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
        // All points are fractions of the canvas size, so the figure scales with the 200×110 dp
        // box. The second torso mirrors the first about x = 0.5 (0.05 ↔ 0.95, 0.32 ↔ 0.68).
        Canvas(modifier = Modifier.size(200.dp, 110.dp)) {
            val w = size.width
            val h = size.height
            // The stroke width is converted to pixels once, inside the draw scope where density is
            // known.
            val stroke = 2.5.dp.toPx()
            val pathColor = qt.accent.copy(alpha = 0.7f)

            // Torso right
            drawPath(
                path = Path().apply {
                    moveTo(w * 0.05f, h * 0.85f)
                    quadraticBezierTo(w * 0.18f, h * 0.55f, w * 0.32f, h * 0.50f)
                    quadraticBezierTo(w * 0.44f, h * 0.48f, w * 0.45f, h * 0.62f)
                    lineTo(w * 0.45f, h * 0.85f)
                },
                color = pathColor, style = Stroke(width = stroke, cap = StrokeCap.Round, join = StrokeJoin.Round),
            )
            // Short base strokes at 90% height sit just under the torso outline, which ends at
            // 85%.
            drawLine(pathColor, Offset(w * 0.04f, h * 0.90f), Offset(w * 0.14f, h * 0.90f), stroke, StrokeCap.Round)
            drawLine(pathColor, Offset(w * 0.30f, h * 0.90f), Offset(w * 0.42f, h * 0.90f), stroke, StrokeCap.Round)

            // Torso left
            drawPath(
                path = Path().apply {
                    moveTo(w * 0.95f, h * 0.85f)
                    quadraticBezierTo(w * 0.82f, h * 0.55f, w * 0.68f, h * 0.50f)
                    quadraticBezierTo(w * 0.56f, h * 0.48f, w * 0.55f, h * 0.62f)
                    lineTo(w * 0.55f, h * 0.85f)
                },
                color = pathColor, style = Stroke(width = stroke, cap = StrokeCap.Round, join = StrokeJoin.Round),
            )
            drawLine(pathColor, Offset(w * 0.96f, h * 0.90f), Offset(w * 0.86f, h * 0.90f), stroke, StrokeCap.Round)
            drawLine(pathColor, Offset(w * 0.70f, h * 0.90f), Offset(w * 0.58f, h * 0.90f), stroke, StrokeCap.Round)

            // Heart
            val heartPath = Path().apply {
                // The heart is symmetric about x = 0.5. Its tip is at 68% of the height and the
                // lobe tops at 42%.
                moveTo(w * 0.50f, h * 0.68f)
                cubicTo(w * 0.44f, h * 0.60f, w * 0.38f, h * 0.55f, w * 0.38f, h * 0.48f)
                cubicTo(w * 0.38f, h * 0.45f, w * 0.40f, h * 0.42f, w * 0.43f, h * 0.42f)
                cubicTo(w * 0.46f, h * 0.42f, w * 0.49f, h * 0.45f, w * 0.50f, h * 0.48f)
                cubicTo(w * 0.51f, h * 0.45f, w * 0.54f, h * 0.42f, w * 0.57f, h * 0.42f)
                cubicTo(w * 0.60f, h * 0.42f, w * 0.62f, h * 0.45f, w * 0.62f, h * 0.48f)
                cubicTo(w * 0.62f, h * 0.55f, w * 0.56f, h * 0.60f, w * 0.50f, h * 0.68f)
                close()
            }
            // The fill is drawn before the outline so the translucent fill doesn't cover half of
            // the stroke.
            drawPath(heartPath, color = qt.accent.copy(alpha = 0.55f))
            drawPath(heartPath, color = qt.accent, style = Stroke(width = stroke, cap = StrokeCap.Round, join = StrokeJoin.Round))
        }
    }
}
