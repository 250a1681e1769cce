/*
 * Runs an email signup against the API. start registers the user and records a pending signup,
 * resend sends the code again once a cooldown has passed, and verify redeems the code. The state
 * lives in pending and the private password. issued sets pending, and cancel clears both. start
 * must succeed before resend or verify can be called.
 */
package io.belvalio.taknet.data.api

import io.belvalio.taknet.data.model.AuthRequest
import io.belvalio.taknet.data.model.AuthResponse
import io.belvalio.taknet.data.model.ResendSignupRequest
import io.belvalio.taknet.data.model.VerifySignupRequest
import retrofit2.HttpException

/**
 * Owns the signup verification lifecycle: issue -> optional resend -> verify or cancel. After
 * [start] succeeds the server has sent a code; [verify] redeems it and returns the session.
 */
class SignupFlow(
    private val api: TakNetApi,
    private val clock: () -> Long = System::currentTimeMillis,
) {
    var pending: PendingSignup? = null
        private set

    // Kept only for the duration of one signup, for the verify call.
    private var password: String? = null

    suspend fun start(email: String, password: String, displayName: String): PendingSignup {
        val response = api.register(AuthRequest(email, password, displayName, displayName))
        // The password is stored only after register returns, so a failed register leaves earlier
        // state as it was.
        this.password = password
        return issued(email, displayName, response.expires_in_seconds)
    }

    /**
     * Re-issues the code. Before [PendingSignup.resendAllowedAtMs] the current pending signup is
     * returned unchanged.
     */
    suspend fun resend(): PendingSignup {
        val current = pending ?: error("no pending sign-up")
        // Inside the cooldown no request is sent. For example, after a start at t=0, a resend at
        // 30,000 ms returns the same object.
        if (clock() < current.resendAllowedAtMs) return current
        val response = api.resendSignup(ResendSignupRequest(current.email))
        return issued(current.email, current.displayName, response.expires_in_seconds)
    }

    /**
     * Redeems [code]. A 409 clears the pending state; other errors surface unchanged with the
     * signup still pending, so retries and resend stay available.
     */
    suspend fun verify(code: String): AuthResponse {
        val current = pending ?: error("no pending sign-up")
        val passwordValue = password ?: error("no pending sign-up")
        // The trailing cancel runs only on success, because the catch block always rethrows.
        return try {
            api.verifySignup(
                VerifySignupRequest(current.email, code.trim(), passwordValue)
            )
        } catch (e: HttpException) {
            if (e.code() == 409) cancel()
            throw e
        }.also { cancel() }
    }

    fun cancel() {
        pending = null
        password = null
    }

    private fun issued(email: String, displayName: String, expiresInSeconds: Int): PendingSignup {
        val now = clock()
        // A zero or negative expiry falls back to 600 s. For example, with now=1,000 and
        // expires_in_seconds=0, expiresAtMs is 601,000 and resendAllowedAtMs is 61,000.
        val ttl = if (expiresInSeconds > 0) expiresInSeconds else DEFAULT_TTL_SECONDS
        return PendingSignup(
            email = email,
            displayName = displayName,
            expiresAtMs = now + ttl * 1_000L,
            resendAllowedAtMs = now + RESEND_COOLDOWN_MS,
        ).also { pending = it }
    }

    companion object {
        const val RESEND_COOLDOWN_MS = 60_000L
        private const val DEFAULT_TTL_SECONDS = 600
    }
}
