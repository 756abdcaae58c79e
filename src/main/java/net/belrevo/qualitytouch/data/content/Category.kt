/*
 * Fixed set of content categories, each pairing a German display label with a short German
 * description.
 */
package net.belrevo.qualitytouch.data.content

enum class Category(val label: String, val blurb: String) {
    BERUEHRUNG("Berührung", "Bewusste Berührung mit klarem Konsens"),
    NAEHE("Nähe", "Präsenz, Atem und langsames Spüren"),
    GESPRAECH("Gespräch", "Sich öffnen und wirklich zuhören"),
    RITUAL("Rituale", "Kleine tägliche Zuwendungen, die tragen"),
    DISTANZ("Distanz", "Verbunden über jede Entfernung"),
    WISSEN("Wissen", "Die Wissenschaft hinter der Berührung"),
}
