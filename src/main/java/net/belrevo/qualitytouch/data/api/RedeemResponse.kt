/*
 * Holds a decoded redeem reply, where JSON fields that are absent fall back to false or null.
 */
package net.belrevo.qualitytouch.data.api

import kotlinx.serialization.Serializable

@Serializable
data class RedeemResponse(
    val ok: Boolean = false,
    val partnerName: String? = null,
    val error: String? = null,
)
