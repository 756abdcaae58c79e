/*
 * Enumerates the touch signals, each with a string id, display glyph, label and hint; fromId maps
 * an id back to its entry.
 */
package net.belrevo.qualitytouch.data.distance

/**
 * Kleine Berührungssignale über die Distanz. Die [id] identifiziert ein
 * Signal, siehe [fromId].
 */
enum class TouchSignal(val id: String, val glyph: String, val label: String, val hint: String) {
    HERZSCHLAG("herzschlag", "♥", "Herzschlag", "Mein Herz schlägt für dich"),
    STREICHELN("streicheln", "〜", "Streicheln", "Eine zarte Liebkosung"),
    KUSS("kuss", "✕", "Kuss", "Ein Kuss für dich"),
    UMARMUNG("umarmung", "◯", "Umarmung", "Ich halte dich"),
    PULS("puls", "•", "Puls", "Ein kleines Lebenszeichen"),
    DENK_AN_DICH("denkanDich", "✦", "Denk an dich", "Du bist in meinen Gedanken");

    companion object {
        /**
         * Exact, case-sensitive match on id; a null or unknown id yields null, e.g. "denkandich"
         * matches nothing.
         */
        fun fromId(id: String?): TouchSignal? = entries.firstOrNull { it.id == id }
    }
}
