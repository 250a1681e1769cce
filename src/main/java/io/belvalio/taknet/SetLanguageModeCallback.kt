/*
 * Adapts a LanguageManager into a one-argument String callback; each call passes the mode straight
 * to setMode.
 */
package io.belvalio.taknet

import io.belvalio.taknet.util.LanguageManager

/** Bound reference to [LanguageManager.setMode]. */
internal class SetLanguageModeCallback(
    private val languageManager: LanguageManager,
) : Function1<String, Unit> {
    override fun invoke(mode: String) {
        languageManager.setMode(mode)
    }
}
