package net.belrevo.qualitytouch.ui.theme

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.GenericFontFamily

// Font families: display text uses the generic serif family, body text the generic sans-serif family.
internal val DisplayFamily: GenericFontFamily = FontFamily.Serif
internal val BodyFamily: GenericFontFamily = FontFamily.SansSerif

/**
 * Static: a changed value recomposes the whole subtree; the default applies outside
 * QualityTouchTheme.
 */
val LocalQtTypography = staticCompositionLocalOf { QtTypography() }
