package net.belrevo.qualitytouch.ui.session

import android.view.Window
import android.view.WindowManager

import androidx.compose.runtime.DisposableEffectResult

/**
 * Nimmt beim Verlassen das Flag zurück, das den Bildschirm wach hält.
 */
class KeepScreenOnEffect(private val window: Window?) : DisposableEffectResult {
    /**
     * Does nothing with a null window; otherwise clears the flag regardless of its earlier value.
     */
    override fun dispose() { window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) }
}
