/*
 * Serializable room check result; exists and full default to false when missing from input.
 */
package net.belrevo.qualitytouch.data.api

import kotlinx.serialization.Serializable

@Serializable
data class CheckRoomResponse(
    val exists: Boolean = false,
    val full: Boolean = false,
)
