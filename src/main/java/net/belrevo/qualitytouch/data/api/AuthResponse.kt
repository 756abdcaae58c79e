/*
 * Serializable auth reply carrying an ok flag, an optional error and an optional ApiUser, with
 * defaults for keys the JSON leaves out.
 */
package net.belrevo.qualitytouch.data.api

import kotlinx.serialization.Serializable

@Serializable
data class AuthResponse(
    val ok: Boolean = false,
    val error: String? = null,
    val user: ApiUser? = null,
    val upgraded: Boolean = false,
)
