/*
 * Fixed accent palette whose packed ARGB longs become Compose colors on each read of color.
 */
package net.belrevo.qualitytouch.data.content

import androidx.compose.ui.graphics.Color

enum class Accent(val hex: Long) {
    TERRACOTTA(0xFFC97B63),
    ROSEWOOD(0xFFA05A52),
    SAGE(0xFF7C8B7A),
    PEACH(0xFFD8A48F),
    PLUM(0xFF6E4B63),
    GOLD(0xFFC99A5B);

    val color: Color get() = Color(hex)
}
