package net.belrevo.qualitytouch.core

import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator

/** Short vibration patterns on the device's vibrator, one per kind of feedback. */
class QtHaptics(context: Context) {
    private val vibrator = context.getSystemService(Vibrator::class.java)

    fun softTick() = once(12)
    fun stepChange() = once(25)
    fun breathIn() = once(60)
    fun pulse() = once(35)
    fun timerDone() = pattern(0, 80, 90, 80, 90, 80)
    fun roleSwap() = pattern(0, 40, 70, 40)
    fun heartbeat() = pattern(0, 45, 110, 70)

    /** The pattern of a touch signal, by its id; an unknown id gets a soft tick. */
    fun playSignal(id: String) = when (id) {
        "herzschlag" -> heartbeat()
        "streicheln" -> pattern(0, 30, 40, 30, 40, 30, 40, 30)
        "kuss" -> pattern(0, 25, 60, 25)
        "umarmung" -> once(320)
        "puls" -> pulse()
        "denkanDich" -> pattern(0, 15, 120, 15, 120, 15)
        else -> softTick()
    }

    private fun once(millis: Long) {
        vibrator?.vibrate(VibrationEffect.createOneShot(millis, VibrationEffect.DEFAULT_AMPLITUDE))
    }

    private fun pattern(vararg timings: Long) {
        vibrator?.vibrate(VibrationEffect.createWaveform(timings, -1))
    }
}
