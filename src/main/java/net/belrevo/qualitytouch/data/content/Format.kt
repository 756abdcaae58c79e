package net.belrevo.qualitytouch.data.content

/**
 * Contact format of a practice, each with its display label.
 */
enum class Format(val label: String) {
    SOLO("Solo"),
    ZUSAMMEN("Zu zweit"),
    DISTANZ("Auf Distanz"),
    ASYNCHRON("Asynchron");

    /**
     * Ids match exactly and case-sensitively, so a label like "Solo" or the name "SOLO" gives
     * null.
     */
    companion object {
        /** Maps a format id to its value; unknown ids give null. */
        fun fromId(id: String): Format? = when (id) {
            "solo" -> SOLO
            "zusammen" -> ZUSAMMEN
            "distanz" -> DISTANZ
            "asynchron" -> ASYNCHRON
            else -> null
        }
    }
}
