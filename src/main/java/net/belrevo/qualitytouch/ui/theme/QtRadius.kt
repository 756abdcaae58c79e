/*
 * Corner radius scale used for the Material shape slots in QualityTouchTheme.
 */
package net.belrevo.qualitytouch.ui.theme

import androidx.compose.ui.unit.dp

/** Generous, soft corners. */
object QtRadius {
    val sm = 10.dp
    val md = 16.dp
    val lg = 22.dp
    val xl = 30.dp
}
