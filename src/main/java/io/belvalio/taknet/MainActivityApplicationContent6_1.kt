/*
 * Wraps MainActivity as a String callback that forwards each currency to setDisplayCurrency.
 */
package io.belvalio.taknet

internal class MainActivityApplicationContent6_1
public constructor(
    private val activity: MainActivity,
) : Function1<String, Unit> {
    public override fun invoke(currency: String) {
        activity.setDisplayCurrency(currency)
    }
}
