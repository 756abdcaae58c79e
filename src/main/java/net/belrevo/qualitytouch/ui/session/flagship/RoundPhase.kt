/*
 * Names the three phases a round can be in.
 */
package net.belrevo.qualitytouch.ui.session.flagship

internal enum class RoundPhase { NEGOTIATE, TOUCH, THANKS }
