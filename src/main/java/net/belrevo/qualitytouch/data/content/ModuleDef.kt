package net.belrevo.qualitytouch.data.content

/**
 * A feature module — content, not logic.
 */
data class ModuleDef(
    val id: String,
    val name: String,
    val tagline: String,
    val description: String,
    val category: Category,
    val premium: Boolean,
    val accent: Accent,
    /** Feather-style stroke icon path (24×24 viewBox, stroke-only). */
    val iconPath: String,
    val source: String,
    val formats: List<Format>,
    val duration: String,
    /** True for fullscreen immersive experiences. */
    val immersive: Boolean,
)
