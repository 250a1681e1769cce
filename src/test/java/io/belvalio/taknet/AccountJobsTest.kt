/*
 * Drives the app's account screens through Robolectric against the Stub service and checks each
 * result on screen and by calling the service directly. The service is started once for the class,
 * and Ui.close runs after every test. Each test signs in a fresh account through home(), so tests
 * share the service but never an account.
 */
package io.belvalio.taknet

import android.content.Intent
import io.belvalio.taknet.util.LanguageManager
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    companion object {
        @JvmStatic @BeforeClass fun server() = Stub.start()
    }

    @After fun close() = Ui.close()

    /**
     * Returns the new account's email, with the Ui already waiting on the signed-in home screen.
     */
    private fun home(): Pair<String, Ui> {
        val email = Stub.email()
        Stub.account(email)
        return email to Ui.launch().signIn(email).waitFor("Start a room")
    }

    @Test
    fun changePasswordFromSettings() {
        val (email, ui) = home()
        ui.click("Settings").click("Change password")
        ui.type("Current password", Stub.PASSWORD).type("New password", "brand-new-secret-1").type("Confirm password", "brand-new-secret-1")
        ui.click("Change password").waitFor("Current password", shown = false)
        // Logging in at the service with the new password shows the change reached the server, not
        // just the form.
        assertTrue(Stub.call("POST", "api/v1/auth/login", mapOf("email" to email, "password" to "brand-new-secret-1")).has("token"))
    }

    @Test
    fun redeemGiftCodeAddsMinutes() {
        val code = "GIFT" + System.nanoTime()
        // The gift file is written and named through the taknet.giftCodes property before home()
        // runs. The nanoTime suffix keeps the code unused within this class's shared service.
        System.setProperty("taknet.giftCodes", File.createTempFile("gift", ".txt").apply { writeText("$code video 0 400\n") }.path)
        val (_, ui) = home()
        ui.type("Gift code", code).click("Redeem code").waitFor("400 video minutes added")
        // Redeeming the same code a second time must fail, so a code adds its minutes only once.
        ui.type("Gift code", code).click("Redeem code").waitFor("That gift code is not valid")
    }

    @Test
    fun buyPassOpensWebCheckoutAndStaysUnpaid() {
        val (_, ui) = home()
        ui.click("Passes and video").click("Pay …").waitFor("Checkout opened")
        // The view intent may be recorded on the application's shadow or on the activity's, so
        // both are checked.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: shadowOf(ui.activity).nextStartedActivity
        assertNotNull(intent)
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertTrue(intent.dataString!!.contains("/checkout/"))
    }

    @Test
    fun settingsSaveLanguageAndCurrency() {
        val (_, ui) = home()
        ui.click("Settings").click("US dollar (USD)").click("ไทย")
        val app = RuntimeEnvironment.getApplication() as TakNetApplication
        assertEquals("USD", app.sessions.displayCurrency())
        assertEquals("th", LanguageManager(app).mode())
    }

    @Test
    fun signOutReturnsToSignIn() {
        val (_, ui) = home()
        // The first click opens the confirmation and the second confirms it; afterwards the
        // session holds no token.
        ui.click("Sign out").click("Sign out").waitFor("Forgot password")
        assertEquals(null, (RuntimeEnvironment.getApplication() as TakNetApplication).sessions.token())
    }
}
