package net.belrevo.qualitytouch.data.api

import kotlinx.serialization.Serializable

/** The question of a moment. */
@Serializable
data class PromptDto(
    val text: String = "",
)
