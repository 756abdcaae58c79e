package net.belrevo.qualitytouch.ui.theme

import androidx.compose.ui.graphics.Color

/** Cream + ink palette. Day and night variants, in one shape. */
data class QtColors(
    val bg: Color,
    val bg2: Color,
    val surface: Color,
    val surface2: Color,
    val ink: Color,
    val inkStrong: Color,
    val inkSoft: Color,
    val muted: Color,
    val accent: Color,
    val accentStrong: Color,
    val accentInk: Color,
    val onAccent: Color,
    val calm: Color,
    val calmInk: Color,
    val goldInk: Color,
    /** Ink-derived hairline / border colours: the ink colour at low alpha. */
    val line: Color,
    val lineStrong: Color,
    val isNight: Boolean,
)
