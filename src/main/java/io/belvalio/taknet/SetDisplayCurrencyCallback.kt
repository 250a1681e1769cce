/*
 * Wraps MainActivity as a String callback that forwards each currency to setDisplayCurrency.
 */
package io.belvalio.taknet

internal class SetDisplayCurrencyCallback(
    private val activity: MainActivity,
) : Function1<String, Unit> {
    override fun invoke(currency: String) {
        activity.setDisplayCurrency(currency)
    }
}
