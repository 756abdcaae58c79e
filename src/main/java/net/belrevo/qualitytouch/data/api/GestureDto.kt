/*
 * Serializable record of one gesture, where every field has a default so fields absent from the
 * input still decode.
 */
package net.belrevo.qualitytouch.data.api

import kotlinx.serialization.Serializable

@Serializable
data class GestureDto(
    val id: String = "",
    val kind: String = "denkanDich",
    val body: String? = null,
    val fromId: String? = null,
    val fromName: String? = null,
    val createdAt: Long = 0L,
    val unread: Boolean = false,
)
