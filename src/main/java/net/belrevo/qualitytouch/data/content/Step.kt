/*
 * Serializable description of one step: optional title, required text, a duration in seconds
 * defaulting to zero, and a breathing flag.
 */
package net.belrevo.qualitytouch.data.content

import kotlinx.serialization.Serializable

@Serializable
data class Step(
    val title: String? = null,
    val text: String,
    val seconds: Int = 0,
    /** Atemzug-Phase? */
    val breathe: Boolean = false,
)
