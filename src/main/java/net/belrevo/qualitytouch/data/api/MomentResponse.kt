package net.belrevo.qualitytouch.data.api

import kotlinx.serialization.Serializable

/** A "Moment" — a shared daily prompt with both partners' sides. */
@Serializable
data class MomentResponse(
    val ok: Boolean = false,
    val reason: String? = null,
    val moment: MomentDto? = null,
)
