/*
 * Shared Compose building blocks for the app's cards, buttons, chips, section headers, icon discs
 * and pull-quotes, all styled from QtTheme colours and type and QtRadius. Each composable reads
 * QtTheme at call time, so a theme must be provided higher in the tree. SectionHeader reuses
 * Kicker, and IconMedallion hands glyph drawing to StrokeIcon. Clickable cards and chips add a
 * remembered interaction source with no indication, while the buttons use Surface's own onClick
 * and enabled handling.
 */
package net.belrevo.qualitytouch.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.BorderStroke
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import net.belrevo.qualitytouch.ui.theme.QtRadius
import net.belrevo.qualitytouch.ui.theme.QtTheme

/** Small uppercase label that introduces a section. */
@Composable
fun Kicker(text: String, modifier: Modifier = Modifier, color: Color = QtTheme.colors.accentInk) {
    // String.uppercase() is locale-invariant, so callers can pass normal-case text and get the
    // same result on every device locale.
    Text(
        text = text.uppercase(),
        style = QtTheme.type.kicker,
        color = color,
        modifier = modifier,
    )
}

/** A bordered panel, clickable without ripple when [onClick] is set. [selected] uses the second surface colour. */
@Composable
fun QtCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    selected: Boolean = false,
    radius: Dp = QtRadius.lg,
    content: @Composable ColumnScope.() -> Unit,
) {
    val colors = QtTheme.colors
    val shape = RoundedCornerShape(radius)
    // fillMaxWidth is chained after the caller's modifier, so a card always spans the width its
    // parent allows. The border reuses the Surface shape so the outline follows the rounded
    // corners.
    val base = modifier
        .fillMaxWidth()
        .border(BorderStroke(1.dp, colors.line), shape)
    // With indication set to null there is no ripple, though clicks still register. A null onClick
    // adds no clickable at all, so a static card carries no click semantics.
    val interactive = if (onClick != null) {
        base.clickable(
            interactionSource = remember { MutableInteractionSource() },
            indication = null,
            onClick = onClick,
        )
    } else {
        base
    }
    // The 1 dp shadow elevation gives a faint lift, and selected swaps the fill to surface2.
    Surface(
        modifier = interactive,
        shape = shape,
        color = if (selected) colors.surface2 else colors.surface,
        shadowElevation = 1.dp,
    ) {
        // No padding is added here, so callers set their own inner spacing. Children stack
        // vertically in ColumnScope.
        Column(content = content)
    }
}

/** The filled call-to-action, a fully round pill. */
@Composable
fun QtPrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    val colors = QtTheme.colors
    // CircleShape on a surface wider than it is tall rounds the short ends fully, which gives the
    // pill outline.
    val shape = CircleShape
    // When enabled is false, Surface ignores taps. The fill and text switch to surface2 and muted
    // so the button looks inert.
    Surface(
        onClick = onClick,
        enabled = enabled,
        shape = shape,
        color = if (enabled) colors.accent else colors.surface2,
        contentColor = if (enabled) colors.onAccent else colors.muted,
        modifier = modifier,
    ) {
        // The button's size comes from the text plus this padding, so longer labels give wider
        // pills.
        Text(
            text = text,
            style = QtTheme.type.label,
            modifier = Modifier.padding(horizontal = 26.dp, vertical = 14.dp),
        )
    }
}

/** An outlined pill button for secondary actions. */
@Composable
fun QtGhostButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    val colors = QtTheme.colors
    // With a transparent fill, only the lineStrong border outlines the button. The border keeps
    // its colour when disabled; only the text turns muted.
    Surface(
        onClick = onClick,
        enabled = enabled,
        shape = CircleShape,
        color = Color.Transparent,
        contentColor = if (enabled) colors.ink else colors.muted,
        border = BorderStroke(1.dp, colors.lineStrong),
        modifier = modifier,
    ) {
        // Vertically, 13 dp of padding plus the 1 dp border gives 14 dp, matching the primary
        // button's vertical padding.
        Text(
            text = text,
            style = QtTheme.type.label,
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 13.dp),
        )
    }
}

/** A pill chip. [selected] fills it with the ink colour so the active choice stands out. */
@Composable
fun QtChip(
    text: String,
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    onClick: (() -> Unit)? = null,
) {
    val colors = QtTheme.colors
    // Selected inverts the chip: an ink fill with bg-coloured text, and the border turns ink so it
    // merges with the fill.
    Surface(
        shape = CircleShape,
        color = if (selected) colors.ink else Color.Transparent,
        contentColor = if (selected) colors.bg else colors.inkSoft,
        border = BorderStroke(1.dp, if (selected) colors.ink else colors.lineStrong),
        modifier = if (onClick != null) {
            // This Surface has no onClick, so chips have no enabled state. Clicks come only from
            // this ripple-free clickable.
            modifier.clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onClick,
            )
        } else {
            modifier
        },
    ) {
        // With one line and an ellipsis, long labels are cut rather than wrapped, so chips keep a
        // single height.
        Text(
            text = text,
            style = QtTheme.type.bodySmall,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1,
            modifier = Modifier.padding(horizontal = 13.dp, vertical = 6.dp),
        )
    }
}

/** Kicker over an optional title and an optional body. */
@Composable
fun SectionHeader(
    kicker: String,
    title: String? = null,
    body: String? = null,
    modifier: Modifier = Modifier,
) {
    // spacedBy puts 6 dp only between children that are emitted, so a null title or body leaves no
    // extra gap.
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Kicker(kicker)
        if (title != null) {
            Text(title, style = QtTheme.type.title, color = QtTheme.colors.inkStrong)
        }
        if (body != null) {
            Text(body, style = QtTheme.type.bodySmall, color = QtTheme.colors.muted)
        }
    }
}

/**
 * A round, tinted disc holding a glyph. The glyph size is derived from [size].
 */
@Composable
fun IconMedallion(
    pathData: String,
    color: Color,
    modifier: Modifier = Modifier,
    size: Dp = 46.dp,
) {
    // The disc is the same colour as the glyph at 16% alpha.
    Box(
        modifier = modifier
            .size(size)
            .background(color.copy(alpha = 0.16f), CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        // The glyph is 52% of the disc; at the default 46 dp it is 23.92 dp across.
        StrokeIcon(pathData, color, size = size * 0.52f)
    }
}

/**
 * A pull-quote: an accent bar beside the text.
 */
@Composable
fun QuoteBlock(text: String, modifier: Modifier = Modifier) {
    val colors = QtTheme.colors
    // IntrinsicSize.Min ties the row's height to the text's intrinsic height, which gives the
    // bar's fillMaxHeight a definite height to match.
    Row(
        modifier = modifier.fillMaxWidth().height(IntrinsicSize.Min),
        verticalAlignment = Alignment.Top,
    ) {
        // A 3 dp bar in accent at 55% alpha; CircleShape rounds its ends.
        Box(
            modifier = Modifier
                .width(3.dp)
                .fillMaxHeight()
                .background(colors.accent.copy(alpha = 0.55f), CircleShape),
        )
        // The 14 dp start padding keeps the text clear of the bar.
        Text(
            text = text,
            style = QtTheme.type.quote,
            color = colors.inkSoft,
            modifier = Modifier.padding(start = 14.dp),
        )
    }
}
