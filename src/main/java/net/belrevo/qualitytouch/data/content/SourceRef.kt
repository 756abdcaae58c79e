package net.belrevo.qualitytouch.data.content

import kotlinx.serialization.Serializable

/** Quellenverweis mit Bezeichnung und optionalem Link. */
@Serializable
data class SourceRef(
    val label: String,
    val href: String = "",
)
