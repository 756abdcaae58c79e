/*
 * Holds only display strings for one round, with no logic.
 */
package net.belrevo.qualitytouch.ui.session.flagship

internal data class WheelRound(val title: String, val doing: String, val receiving: String, val prompt: String)
