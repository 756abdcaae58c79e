/*
 * Serializable room creation result holding the room code, empty when missing from input.
 */
package net.belrevo.qualitytouch.data.api

import kotlinx.serialization.Serializable

@Serializable
data class CreateRoomResponse(
    val code: String = "",
)
