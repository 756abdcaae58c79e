/*
 * Holds one module's content for kotlinx.serialization, with every field except id defaulting to
 * empty so partial input still decodes.
 */
package net.belrevo.qualitytouch.data.content

import kotlinx.serialization.Serializable

/**
 * Properties with defaults are optional when decoding; a missing id fails.
 */
@Serializable
data class ModuleContent(
    val id: String,
    val intro: List<String> = emptyList(),
    val principle: String = "",
    val exercises: List<Exercise> = emptyList(),
    val knowledge: List<KnowledgeCard> = emptyList(),
    val questions: List<InterviewQuestion> = emptyList(),
    val rituals: List<Ritual> = emptyList(),
    val sources: List<SourceRef> = emptyList(),
    val safety: String = "",
)
