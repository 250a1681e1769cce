/*
 * Exercises sign-up, sign-in, password reset and Google sign-in through the app's screens against
 * the Stub service, each test with a fresh email. Codes sent by the service are read back with
 * Stub.code. Outcomes are confirmed by calling the login endpoint directly.
 */
package io.belvalio.taknet

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthJobsTest {
    companion object {
        @JvmStatic @BeforeClass fun server() = Stub.start()
    }

    @After fun close() = Ui.close()

    private fun start() = Ui.launch()

    @Test
    fun signUpVerifiesCodeAndResends() {
        val email = Stub.email()
        val ui = start().click("Create account")
        ui.type("Display name", "Bravo").type("Email", email).type("Password", Stub.PASSWORD).click("Create account")
        // The resend confirmation must appear before the verification code is typed.
        ui.waitFor("Check your email").click("Resend code")
        ui.waitFor("A new code was sent")
        ui.type("Verification code", Stub.code("signup", email)).click("Verify")
        ui.waitFor("Start a room")
    }

    @Test
    fun invalidPasswordIsRefusedBeforeAnyRequest() {
        val email = Stub.email()
        val ui = start().click("Create account")
        ui.type("Display name", "Bravo").type("Email", email).type("Password", "short").click("Create account")
        // The short wait gives any request time to go out. The log then holds no line with the
        // email, so the five-character password is stopped in the app.
        ui.idle(300)
        assertFalse(ui.has("Check your email"))
        assertFalse(Stub.log().any { email in it })
    }

    @Test
    fun signInWithWrongPasswordShowsMappedErrorThenSignsIn() {
        val email = Stub.email()
        Stub.account(email)
        val ui = start()
        // The wrong password must show the mapped message and leave the form usable for a second,
        // correct sign-in.
        ui.signIn(email, "wrong-password-123").waitFor("Wrong email or password")
        ui.signIn(email).waitFor("Start a room")
    }

    @Test
    fun forgotPasswordResetsWithCode() {
        val email = Stub.email()
        Stub.account(email)
        // The email is typed on the sign-in screen before opening the reset, and the reset message
        // repeats it, so the address carries over.
        val ui = start().type("Email", email).click("Forgot password?")
        ui.click("Send reset code").waitFor("A reset code was sent to $email")
        // Each step waits for its live message: the length rule, then the mismatch, then the
        // mismatch clearing once both fields agree.
        ui.type("Reset code", Stub.code("reset", email)).type("New password", "short").waitFor("Password must be 12 to 72 characters")
        ui.type("New password", "another-long-secret").type("Confirm password", "another-long-secret-X").waitFor("The passwords do not match")
        ui.type("Confirm password", "another-long-secret").waitFor("The passwords do not match", shown = false).click("Set new password")
        ui.waitFor("Start a room")
        // After the reset, the service must refuse the old Stub.PASSWORD.
        assertEquals("invalid email or password", Stub.call("POST", "api/v1/auth/login", mapOf("email" to email, "password" to Stub.PASSWORD))["error"].asString)
    }

    @Test
    fun googleSignInCreatesAccountFromStandInToken() {
        val email = Stub.email()
        // taknet.googleAccount names the email for the Google sign-in. The login check afterwards
        // shows the account was made for Google rather than for a password.
        System.setProperty("taknet.googleAccount", email)
        start().click("Continue with Google").waitFor("Start a room")
        assertEquals("this account signs in with Google",
            Stub.call("POST", "api/v1/auth/login", mapOf("email" to email, "password" to Stub.PASSWORD))["error"].asString)
    }
}
