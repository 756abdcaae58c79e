/*
 * Serializable user record where all four fields have defaults, so JSON without those keys still
 * decodes.
 */
package net.belrevo.qualitytouch.data.api

import kotlinx.serialization.Serializable

@Serializable
data class ApiUser(
    val id: String = "",
    val email: String? = null,
    val name: String? = null,
    val isGuest: Boolean = false,
)
