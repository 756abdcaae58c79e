package net.belrevo.qualitytouch.ui.distanz

import androidx.compose.runtime.State
import net.belrevo.qualitytouch.core.QtHaptics
import net.belrevo.qualitytouch.core.QtSounds

/** Heartbeat haptics + sound while the pulse counter is positive. */
suspend fun playHeartbeat(haptics: QtHaptics, sounds: QtSounds, heartPulse: State<Int>) {
  // One beat per call; zero or negative counts stay silent.
  if (heartPulse.value > 0) {
    haptics.heartbeat()
    sounds.heart()
  }
}
