package net.belrevo.qualitytouch.data.api

import kotlinx.serialization.Serializable

/**
 * coupled: a couple exists (an open invite counts); linked: both partners are in it.
 */
@Serializable
data class ApiCouple(
    val coupled: Boolean = false,
    val linked: Boolean = false,
    val pendingCode: String? = null,
    val partnerName: String? = null,
    val since: Long? = null,
)
