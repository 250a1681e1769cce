/*
 * Lets a no-argument callback trigger signOut on the held MainActivity.
 */
package io.belvalio.taknet

internal class SignOutCallback(
    private val activity: MainActivity,
) : Function0<Unit> {
    override fun invoke() {
        activity.signOut()
    }
}
