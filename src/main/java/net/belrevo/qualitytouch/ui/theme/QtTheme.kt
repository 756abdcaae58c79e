/*
 * Builds the app theme from one darkTheme flag. That flag selects a palette, which is mapped onto
 * a Material 3 colour scheme, while the type ramp and radius scale fill the Material typography
 * and shapes. Both the Qt locals and MaterialTheme are then provided, so stock widgets and the
 * editorial colours agree. QtTheme's getters are composable because they read those locals, so
 * they only resolve inside composition.
 */
package net.belrevo.qualitytouch.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color

/** Access to the current palette and type ramp: `QtTheme.colors.bg`, `QtTheme.type`. */
object QtTheme {
    val colors: QtColors
        @Composable get() = LocalQtColors.current

    val type: QtTypography
        @Composable get() = LocalQtTypography.current
}

/**
 * Root theme: provides a Material [MaterialTheme] (so the stock widgets resolve to the
 * right hues) plus the editorial extras via [LocalQtColors] and [LocalQtTypography].
 */
@Composable
fun QualityTouchTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    // darkTheme defaults to the system setting, but callers can force either palette by passing
    // it.
    val colors = if (darkTheme) NightColors else PaperColors
    val typography = QtTypography()

    // Apart from the light or dark base, the branches differ only in the error hue and in using bg
    // rather than surface for onSecondary and onError.
    val scheme = if (darkTheme) {
        darkColorScheme(
            primary = colors.accent,
            onPrimary = colors.onAccent,
            secondary = colors.calm,
            onSecondary = colors.bg,
            background = colors.bg,
            onBackground = colors.ink,
            surface = colors.surface,
            onSurface = colors.ink,
            surfaceVariant = colors.surface2,
            onSurfaceVariant = colors.inkSoft,
            error = Color(0xFFE08A7A),
            onError = colors.bg,
            outline = colors.lineStrong,
            outlineVariant = colors.line,
        )
    } else {
        lightColorScheme(
            primary = colors.accent,
            onPrimary = colors.onAccent,
            secondary = colors.calm,
            onSecondary = colors.surface,
            background = colors.bg,
            onBackground = colors.ink,
            surface = colors.surface,
            onSurface = colors.ink,
            surfaceVariant = colors.surface2,
            onSurfaceVariant = colors.inkSoft,
            error = Color(0xFF9C3B26),
            onError = colors.surface,
            outline = colors.lineStrong,
            outlineVariant = colors.line,
        )
    }

    // Material slots not set here keep Material's defaults. display fills both displayMedium and
    // headlineMedium.
    val m3Typography = Typography(
        displayLarge = typography.hero,
        displayMedium = typography.display,
        headlineMedium = typography.display,
        titleLarge = typography.title,
        titleMedium = typography.titleSmall,
        bodyLarge = typography.body,
        bodyMedium = typography.bodySmall,
        labelLarge = typography.label,
        labelSmall = typography.kicker,
    )

    // extraSmall and small share the sm radius, so the five slots use four distinct radii.
    val m3Shapes = Shapes(
        extraSmall = RoundedCornerShape(QtRadius.sm),
        small = RoundedCornerShape(QtRadius.sm),
        medium = RoundedCornerShape(QtRadius.md),
        large = RoundedCornerShape(QtRadius.lg),
        extraLarge = RoundedCornerShape(QtRadius.xl),
    )

    // The Qt locals wrap MaterialTheme, so content sees both the Qt palette and the Material
    // scheme built from it.
    CompositionLocalProvider(
        LocalQtColors provides colors,
        LocalQtTypography provides typography,
    ) {
        MaterialTheme(
            colorScheme = scheme,
            typography = m3Typography,
            shapes = m3Shapes,
            content = content,
        )
    }
}
