package net.belrevo.qualitytouch.ui.session

/**
 * Die Abschnitte der Sitzung.
 */
internal enum class Phase {
    /** Sitzung wird eröffnet. */
    LOADING,
    /** Einwilligung. */
    CONSENT,
    /** Der geführte Teil. */
    STEPS,
    /** Der freie Teil der gewählten Sitzungsform. */
    FLAGSHIP,
    /** Der Abschluss. */
    DONE,
}
