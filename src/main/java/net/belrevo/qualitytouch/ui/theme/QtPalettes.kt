/*
 * Holds the two fixed palettes, day and night, and the composition local that carries the active
 * one. QualityTouchTheme picks one of them from its darkTheme flag and provides it. QtTheme.colors
 * then reads it back for any composable below.
 */
package net.belrevo.qualitytouch.ui.theme

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

val PaperColors = QtColors(
    bg = Color(0xFFF3EBDF),
    bg2 = Color(0xFFECE1D1),
    surface = Color(0xFFFDF8F0),
    surface2 = Color(0xFFF4EBDC),
    ink = Color(0xFF2F2823),
    inkStrong = Color(0xFF241E19),
    inkSoft = Color(0xFF574D44),
    muted = Color(0xFF6E6357),
    accent = Color(0xFFC2603F),
    accentStrong = Color(0xFFA64A30),
    accentInk = Color(0xFFA0472E),
    onAccent = Color(0xFFFDF8F0),
    calm = Color(0xFF6C7560),
    calmInk = Color(0xFF545D49),
    goldInk = Color(0xFF8A6526),
    line = Color(0x1A2F2823),
    lineStrong = Color(0x2B2F2823),
    isNight = false,
)

val NightColors = QtColors(
    bg = Color(0xFF211C19),
    bg2 = Color(0xFF1A1512),
    surface = Color(0xFF2A2420),
    surface2 = Color(0xFF322B25),
    ink = Color(0xFFF1E8DE),
    inkStrong = Color(0xFFFBF4EC),
    inkSoft = Color(0xFFD6C8BA),
    muted = Color(0xFFA89B8D),
    accent = Color(0xFFE0987A),
    accentStrong = Color(0xFFD8876A),
    accentInk = Color(0xFFECB39C),
    onAccent = Color(0xFF241E19),
    calm = Color(0xFF9CAE92),
    calmInk = Color(0xFFAEBFA3),
    goldInk = Color(0xFFD2A967),
    line = Color(0x1FF5ECE2),
    lineStrong = Color(0x33F5ECE2),
    isNight = true,
)

/**
 * A static local makes a change of the provided palette recompose the whole subtree rather than
 * only its readers. PaperColors is used when no QualityTouchTheme sits above the caller.
 */
val LocalQtColors = staticCompositionLocalOf { PaperColors }
