/*
 * Holds navigation route strings, with builder functions filling the placeholder templates.
 */
package net.belrevo.qualitytouch.ui

/** Navigations-Routen der App. */
object Routes {
    const val HEUTE = "heute"
    const val UEBUNGEN = "uebungen"
    const val PAAR = "paar"
    const val DISTANZ = "distanz"

    // Routen mit Platzhaltern für Parameter
    const val MODUL = "modul/{moduleId}"
    const val SESSION = "session/{moduleId}/{exerciseId}"

    fun modul(moduleId: String) = "modul/$moduleId"
    /**
     * Must keep the same segment order as SESSION; session("m1", "e2") gives "session/m1/e2".
     */
    fun session(moduleId: String, exerciseId: String) = "session/$moduleId/$exerciseId"
}
