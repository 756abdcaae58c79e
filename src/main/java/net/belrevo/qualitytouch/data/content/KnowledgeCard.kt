package net.belrevo.qualitytouch.data.content

import kotlinx.serialization.Serializable

/**
 * A knowledge card with title and body. `source` is optional and
 * defaults to empty.
 */
@Serializable
data class KnowledgeCard(
    val title: String,
    val body: String,
    val source: String = "",
)
