/*
 * Models the invite reply; missing JSON keys decode to false or null defaults.
 */
package net.belrevo.qualitytouch.data.api

import kotlinx.serialization.Serializable

@Serializable
data class InviteResponse(
    val ok: Boolean = false,
    val code: String? = null,
    val expiresAt: Long? = null,
    val error: String? = null,
)
