/*
 * Serializable model for one day's prompt, the two sides, mine and partner, and a flag for whether
 * both are done.
 */
package net.belrevo.qualitytouch.data.api

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization fills any missing JSON key instead of
 * failing.
 */
@Serializable
data class MomentDto(
    val prompt: PromptDto = PromptDto(),
    val day: String = "",
    val mine: MomentSideDto = MomentSideDto(),
    val partner: MomentSideDto = MomentSideDto(),
    val bothDone: Boolean = false,
)
