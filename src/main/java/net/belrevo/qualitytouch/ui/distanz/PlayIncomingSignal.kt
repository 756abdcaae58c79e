package net.belrevo.qualitytouch.ui.distanz

import androidx.compose.runtime.State
import net.belrevo.qualitytouch.core.QtHaptics
import net.belrevo.qualitytouch.core.QtSounds
import net.belrevo.qualitytouch.data.distance.TouchSignal

/** Plays haptics and sound for the current incoming signal, if there is one. */
suspend fun playIncomingSignal(incomingSignal: State<TouchSignal?>, haptics: QtHaptics, sounds: QtSounds) {
  // Value is read once, so both calls use the same signal. Null plays nothing.
  incomingSignal.value?.let {
    // Haptics vary by signal id; the sound is the same for every signal.
    haptics.playSignal(it.id)
    sounds.signal()
  }
}
