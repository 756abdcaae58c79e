/*
 * Holds decoded room data with a link flag, a code and a partner name, and missing fields default
 * to false or null.
 */
package net.belrevo.qualitytouch.data.api

import kotlinx.serialization.Serializable

@Serializable
data class RoomInfoResponse(
    val linked: Boolean = false,
    val code: String? = null,
    val partnerName: String? = null,
)
