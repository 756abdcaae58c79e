/*
 * Generic serializable reply whose omitted fields decode as ok false with null error and reason.
 */
package net.belrevo.qualitytouch.data.api

import kotlinx.serialization.Serializable

@Serializable
data class SimpleResponse(
    val ok: Boolean = false,
    val error: String? = null,
    val reason: String? = null,
)
