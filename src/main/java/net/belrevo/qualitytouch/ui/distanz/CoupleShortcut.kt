/*
 * Holds a linked flag and a partnerName that may be null.
 */
package net.belrevo.qualitytouch.ui.distanz

data class CoupleShortcut(val linked: Boolean, val partnerName: String?)
