package net.belrevo.qualitytouch.ui.theme

import androidx.compose.runtime.Composable

/** Access to the current palette and type ramp: `QtTheme.colors.bg`, `QtTheme.type`. */
object QtTheme {
    /**
     * Reads the nearest provided palette, or PaperColors outside any provider.
     */
    val colors: QtColors
        @Composable get() = LocalQtColors.current

    val type: QtTypography
        @Composable get() = LocalQtTypography.current
}
