/*
 * Holds a speed in whole centimetres per second, with display texts.
 */
package net.belrevo.qualitytouch.ui.session.flagship

internal data class Pace(val cmPerSecond: Int, val label: String, val hint: String)
