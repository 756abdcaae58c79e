/*
 * Models the me reply; missing JSON keys give authed false and null user and couple.
 */
package net.belrevo.qualitytouch.data.api

import kotlinx.serialization.Serializable

@Serializable
data class MeResponse(
    val authed: Boolean = false,
    val user: ApiUser? = null,
    val couple: ApiCouple? = null,
)
