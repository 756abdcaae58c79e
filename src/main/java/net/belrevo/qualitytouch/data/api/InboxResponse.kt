/*
 * Decoded inbox reply: an ok flag plus gestures, empty when absent.
 */
package net.belrevo.qualitytouch.data.api

import kotlinx.serialization.Serializable

@Serializable
data class InboxResponse(
    val ok: Boolean = false,
    val inbox: List<GestureDto> = emptyList(),
)
