package net.belrevo.qualitytouch.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

/**
 * The editorial type scale, provided through [LocalQtTypography].
 */
data class QtTypography(
    // 36 / 40 / -0.018em serif
    val hero: TextStyle = TextStyle(
        fontFamily = DisplayFamily, fontWeight = FontWeight.Medium,
        fontSize = 36.sp, letterSpacing = (-0.018).em, lineHeight = 40.sp,
    ),

    // 28 / 32 / -0.018em serif
    val display: TextStyle = TextStyle(
        fontFamily = DisplayFamily, fontWeight = FontWeight.Medium,
        fontSize = 28.sp, letterSpacing = (-0.018).em, lineHeight = 32.sp,
    ),

    // 22 / 26 / -0.012em serif
    val title: TextStyle = TextStyle(
        fontFamily = DisplayFamily, fontWeight = FontWeight.Medium,
        fontSize = 22.sp, letterSpacing = (-0.012).em, lineHeight = 26.sp,
    ),

    // 18 / 23 serif
    val titleSmall: TextStyle = TextStyle(
        fontFamily = DisplayFamily, fontWeight = FontWeight.Medium,
        fontSize = 18.sp, lineHeight = 23.sp,
    ),

    // 19 italic / 28 serif
    val quote: TextStyle = TextStyle(
        fontFamily = DisplayFamily, fontWeight = FontWeight.Normal,
        fontStyle = FontStyle.Italic, fontSize = 19.sp, lineHeight = 28.sp,
    ),

    // 16 / 26 sans-serif
    val body: TextStyle = TextStyle(
        fontFamily = BodyFamily, fontWeight = FontWeight.Normal,
        fontSize = 16.sp, lineHeight = 26.sp,
    ),

    // 14 / 21 sans-serif
    val bodySmall: TextStyle = TextStyle(
        fontFamily = BodyFamily, fontWeight = FontWeight.Normal,
        fontSize = 14.sp, lineHeight = 21.sp,
    ),

    // 14 / 18 / medium sans-serif
    val label: TextStyle = TextStyle(
        fontFamily = BodyFamily, fontWeight = FontWeight.Medium,
        fontSize = 14.sp, lineHeight = 18.sp,
    ),

    // 11.5 / 14 / .14em semibold sans-serif
    val kicker: TextStyle = TextStyle(
        fontFamily = BodyFamily, fontWeight = FontWeight.SemiBold,
        fontSize = 11.5.sp, letterSpacing = 0.14.em, lineHeight = 14.sp,
    ),
)
