/*
 * Undoes a brightness change when the owning effect is disposed, by writing the saved value back.
 */
package io.belvalio.taknet.ui.host

import android.view.Window
import androidx.compose.runtime.DisposableEffectResult

/** Restores the window's previous screen brightness when disposed. */
class BrightnessRestore(
    private val window: Window?,
    private val previous: Float?,
) : DisposableEffectResult {
    override fun dispose() {
        // Without a window or a saved value, dispose does nothing.
        if (window == null || previous == null) return
        // Assigning the edited attributes back is what makes the window apply them.
        val attributes = window.attributes; attributes.screenBrightness = previous; window.attributes = attributes
    }
}
