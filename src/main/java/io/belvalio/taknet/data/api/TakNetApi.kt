/*
 * Declares the service's HTTP endpoints as suspend Retrofit methods and builds the client that
 * calls them. Sign-up takes two calls: register returns a pending result, and verifySignup
 * exchanges the submitted details for an AuthResponse carrying a token. An OkHttp interceptor
 * reads the token from EncryptedSessionStore on every request, so a token saved there applies to
 * the next call without rebuilding the client. Bodies are converted with Gson, so the Kotlin
 * property names, such as display_name, are the JSON keys sent and read.
 */
package io.belvalio.taknet.data.api

import android.content.Context
import io.belvalio.taknet.BuildConfig
import io.belvalio.taknet.data.model.AuthRequest
import io.belvalio.taknet.data.model.AuthResponse
import io.belvalio.taknet.data.model.ChangePasswordRequest
import io.belvalio.taknet.data.model.CheckoutRequest
import io.belvalio.taknet.data.model.CheckoutResponse
import io.belvalio.taknet.data.model.CreateTeamRequest
import io.belvalio.taknet.data.model.ExternalDeviceRequest
import io.belvalio.taknet.data.model.ExternalDeviceResponse
import io.belvalio.taknet.data.model.ForgotPasswordRequest
import io.belvalio.taknet.data.model.GiftCodeRequest
import io.belvalio.taknet.data.model.GiftRedeemResponse
import io.belvalio.taknet.data.model.GoogleAuthRequest
import io.belvalio.taknet.data.model.GoogleVerifyRequest
import io.belvalio.taknet.data.model.GoogleVerifyResponse
import io.belvalio.taknet.data.model.JoinTeamRequest
import io.belvalio.taknet.data.model.MeResponse
import io.belvalio.taknet.data.model.RekeyRequest
import io.belvalio.taknet.data.model.RekeyResponse
import io.belvalio.taknet.data.model.ResendSignupRequest
import io.belvalio.taknet.data.model.ResetPasswordRequest
import io.belvalio.taknet.data.model.SignupPendingResponse
import io.belvalio.taknet.data.model.TeamResult
import io.belvalio.taknet.data.model.VerifySignupRequest
import io.belvalio.taknet.data.store.EncryptedSessionStore
import io.belvalio.taknet.util.LanguageManager
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * TakNet API. One Retrofit instance; the bearer token is injected by an
 * interceptor.
 */
interface TakNetApi {

    @POST("api/v1/auth/register")
    suspend fun register(@Body body: AuthRequest): SignupPendingResponse

    @POST("api/v1/auth/register/verify")
    suspend fun verifySignup(@Body body: VerifySignupRequest): AuthResponse

    @POST("api/v1/auth/register/resend")
    suspend fun resendSignup(@Body body: ResendSignupRequest): SignupPendingResponse

    /**
     * Login reuses AuthRequest; its display_name and callsign default to null, and Gson leaves
     * null fields out of the JSON unless serializeNulls is enabled.
     */
    @POST("api/v1/auth/login")
    suspend fun login(@Body body: AuthRequest): AuthResponse

    @POST("api/v1/auth/google")
    suspend fun googleAuth(@Body body: GoogleAuthRequest): AuthResponse

    @POST("api/v1/billing/google-play/verify")
    suspend fun verifyGooglePurchase(@Body body: GoogleVerifyRequest): GoogleVerifyResponse

    @POST("api/v1/billing/redeem-code")
    suspend fun redeemCode(@Body body: GiftCodeRequest): GiftRedeemResponse

    @POST("api/v1/billing/stripe/checkout")
    suspend fun stripeCheckout(@Body body: CheckoutRequest): CheckoutResponse

    /**
     * Returning Response<Unit> means a non-2xx status does not throw, so callers must check
     * isSuccessful themselves. Methods that return a body type throw HttpException instead.
     */
    @POST("api/v1/auth/password/forgot")
    suspend fun forgotPassword(@Body body: ForgotPasswordRequest): Response<Unit>

    @POST("api/v1/auth/password/reset")
    suspend fun resetPassword(@Body body: ResetPasswordRequest): AuthResponse

    @POST("api/v1/me/password")
    suspend fun changePassword(@Body body: ChangePasswordRequest): AuthResponse

    @GET("api/v1/me")
    suspend fun me(): MeResponse

    @POST("api/v1/teams")
    suspend fun createTeam(@Body body: CreateTeamRequest): TeamResult

    @POST("api/v1/teams/join")
    suspend fun joinTeam(@Body body: JoinTeamRequest): TeamResult

    /**
     * Also a Response<Unit>, so a failed close is reported through the status code rather than an
     * exception.
     */
    @DELETE("api/v1/teams/{teamId}")
    suspend fun closeTeam(@Path("teamId") teamId: String): Response<Unit>

    /**
     * Has no return type, so any body is ignored and a non-2xx status surfaces as an
     * HttpException.
     */
    @DELETE("api/v1/teams/{teamId}/members/{memberId}")
    suspend fun kickMember(
        @Path("teamId") teamId: String,
        @Path("memberId") memberId: String
    )

    @PUT("api/v1/teams/{teamId}/members/me/key")
    suspend fun rekeyMember(
        @Path("teamId") teamId: String,
        @Body body: RekeyRequest
    ): RekeyResponse

    @POST("api/v1/teams/{teamId}/external-devices")
    suspend fun addExternalDevice(
        @Path("teamId") teamId: String,
        @Body body: ExternalDeviceRequest
    ): ExternalDeviceResponse

    @DELETE("api/v1/teams/{teamId}/external-devices/{deviceId}")
    suspend fun removeExternalDevice(
        @Path("teamId") teamId: String,
        @Path("deviceId") deviceId: String
    )

    @POST("api/v1/teams/{teamId}/external-devices/{deviceId}/rekey")
    suspend fun rekeyExternalDevice(
        @Path("teamId") teamId: String,
        @Path("deviceId") deviceId: String
    ): ExternalDeviceResponse

    companion object {
        /**
         * Each call builds a new OkHttpClient and Retrofit instance, each with its own connection
         * pool, so creating one API and sharing it avoids duplicate pools. The language is read on
         * every request, so a change in LanguageManager applies to the next call.
         */
        fun create(context: Context, sessions: EncryptedSessionStore): TakNetApi {
            // Every request carries the app language and, when signed in,
            // the session token.
            val auth = Interceptor { chain ->
                val request = chain.request().newBuilder()
                    .header(
                        "Accept-Language",
                        LanguageManager.currentLanguage(context)
                    )
                // Only a non-null token adds Authorization, so calls made while signed out, such
                // as login or register, go without it.
                sessions.token()?.let {
                    request.header("Authorization", "Bearer $it")
                }
                // The headers are set on a copy of the original request, and only that built copy
                // is sent on.
                chain.proceed(request.build())
            }
            // Relative paths such as api/v1/me resolve beneath this base URL, and Retrofit rejects
            // a base URL that does not end in a slash.
            return Retrofit.Builder()
                .baseUrl(BuildConfig.API_BASE_URL)
                .client(
                    OkHttpClient.Builder()
                        .addInterceptor(auth)
                        .build()
                )
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(TakNetApi::class.java)
        }
    }
}
