package net.belrevo.qualitytouch.data.api

import kotlinx.serialization.Serializable

/** One side of a moment; the server leaves the partner's response null until both have answered. */
@Serializable
data class MomentSideDto(
    val done: Boolean = false,
    val response: String? = null,
)
