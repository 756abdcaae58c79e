/*
 * Serializable reply to sending a gesture; missing JSON fields decode as ok false with null reason
 * and gesture.
 */
package net.belrevo.qualitytouch.data.api

import kotlinx.serialization.Serializable

@Serializable
data class SendGestureResponse(
    val ok: Boolean = false,
    val reason: String? = null,
    val gesture: GestureDto? = null,
)
