/*
 * Renders a path string as a rounded-stroke icon on a square canvas. The string is parsed once for
 * each distinct value and drawn from 24-unit coordinates.
 */
package net.belrevo.qualitytouch.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Draws [pathData] from a 24x24 viewport as a rounded stroke, scaled to the canvas' smaller side. */
@Composable
fun StrokeIcon(
    pathData: String,
    color: Color,
    modifier: Modifier = Modifier,
    size: Dp = 24.dp,
    strokeWidth: Float = 1.7f,
) {
    // Parsing is keyed on pathData, so recomposing with the same string reuses the parsed path.
    val path = remember(pathData) { PathParser().parsePathString(pathData).toPath() }
    Canvas(modifier.size(size)) {
        // Scaling from the top-left corner maps 24 units onto the canvas' smaller side, so on a
        // 72px canvas the factor is 3. The stroke is drawn inside the scale, so a width of 1.7
        // becomes 5.1px.
        scale(this.size.minDimension / 24f, pivot = Offset.Zero) {
            drawPath(
                path,
                color = color,
                style = Stroke(
                    width = strokeWidth,
                    cap = StrokeCap.Round,
                    join = StrokeJoin.Round
                )
            )
        }
    }
}
