package net.belrevo.qualitytouch.data.content

import kotlinx.serialization.Serializable

/** Strukturierter Impuls/Ritual — konkrete Mikro-Übung. */
@Serializable
data class Ritual(
    val id: String,
    val title: String,
    val cadence: String = "täglich",
    val text: String = "",
    val seconds: Int = 0,
)
