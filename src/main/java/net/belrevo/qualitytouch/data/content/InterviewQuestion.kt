package net.belrevo.qualitytouch.data.content

import kotlinx.serialization.Serializable

/**
 * An interview question on a given level. `theme` is optional and
 * defaults to empty.
 */
@Serializable
data class InterviewQuestion(
    val level: Int,
    val theme: String = "",
    val text: String,
)
