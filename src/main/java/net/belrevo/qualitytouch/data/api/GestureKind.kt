/*
 * Maps each gesture kind's string id to a display glyph and label.
 */
package net.belrevo.qualitytouch.data.api

enum class GestureKind(val id: String, val glyph: String, val label: String) {
    DENK_AN_DICH("denkanDich", "✦", "Denkt an dich"),
    KUSS("kuss", "✕", "Ein Kuss"),
    UMARMUNG("umarmung", "◯", "Eine Umarmung"),
    HERZSCHLAG("herzschlag", "♥", "Herzschlag"),
    NOTE("note", "✎", "Ein paar Worte");

    companion object {
        /**
         * Any id that matches no entry, such as "wink", yields DENK_AN_DICH rather than null.
         */
        fun fromId(id: String): GestureKind =
            entries.firstOrNull { it.id == id } ?: DENK_AN_DICH
    }
}
