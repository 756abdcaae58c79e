/*
 * Holds the icon outlines as compile-time constant SVG path-data strings. Nothing here draws them;
 * a consumer has to parse each string into a path first.
 */
package net.belrevo.qualitytouch.ui.components

/** SVG path data for the app's icons. */
object QtIcons {
    /**
     * Uppercase commands are absolute and lowercase ones are relative to the current point, so a
     * parser must respect case. `Z` closes the current subpath.
     */
    const val HERZ = "M12 21s-7-4.35-9.5-8.5C1 9 2.5 5.5 6 5.5c2 0 3.5 1.2 6 4 2.5-2.8 4-4 6-4 3.5 0 5 3.5 3.5 7C19 16.65 12 21 12 21Z"
    const val ZURUECK = "M15 5l-7 7 7 7"
    const val SCHLIESSEN = "M6 6l12 12M18 6L6 18"
    const val PAUSE = "M9 5v14M15 5v14"
    const val PLAY = "M8 5.5v13l10-6.5Z"
    const val HAKEN = "M4.5 12.5l4.7 4.7L19.5 6.9"
    const val WEITER = "M9 5l7 7-7 7"
    const val AUGE = "M2 12s3.5-7 10-7 10 7 10 7-3.5 7-10 7-10-7-10-7Zm10 3a3 3 0 1 0 0-6 3 3 0 0 0 0 6Z"
    const val PAAR = "M8.5 15.5a4.5 4.5 0 1 1 3.2-7.7M15.5 8.5a4.5 4.5 0 1 1-3.2 7.7"
    const val HEUTE = "M4 17h16M6.5 17a5.5 5.5 0 0 1 11 0M12 6v2.4M5.6 8.6l1.7 1.7M18.4 8.6l-1.7 1.7"
    const val UEBUNGEN = "M9 12a4.2 4.2 0 1 0 0-.01ZM15 12a4.2 4.2 0 1 0 0-.01Z"
}
