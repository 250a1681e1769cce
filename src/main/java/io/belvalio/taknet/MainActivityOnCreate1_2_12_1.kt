/*
 * Lets a no-argument callback trigger signOut on the held MainActivity.
 */
package io.belvalio.taknet

internal class MainActivityOnCreate1_2_12_1
public constructor(
    private val activity: MainActivity,
) : Function0<Unit> {
    public override fun invoke() {
        activity.signOut()
    }
}
