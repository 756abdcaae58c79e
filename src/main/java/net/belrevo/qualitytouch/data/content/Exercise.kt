/*
 * Serializable exercise record decoded from module JSON; only id and title are required, and
 * absent fields take the defaults shown.
 */
package net.belrevo.qualitytouch.data.content

import kotlinx.serialization.Serializable

@Serializable
data class Exercise(
    val id: String,
    val title: String,
    val blurb: String = "",
    val duration: String = "",
    val format: String = "zusammen",
    val intensities: List<String> = emptyList(),
    val kind: String = "steps",
    val steps: List<Step> = emptyList(),
    val consent: Boolean = true,
)
