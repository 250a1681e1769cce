/*
 * Stand-in for the Google account provider that Credential Manager reaches on a phone (Google's
 * sign-in service is not rebuilt). Registered in the manifest the way that provider registers
 * itself, it answers a GetGoogleIdOption with a GoogleIdTokenCredential for the account named by
 * -Dtaknet.googleAccount (email, default field.user@example.test), whose ID token
 * GoogleSignInStandIn mints for the option's server client id.
 */
package standin

import android.content.Context
import android.os.CancellationSignal
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialUnsupportedException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.concurrent.Executor

class GoogleCredentialProviderStandIn(@Suppress("UNUSED_PARAMETER") context: Context) : CredentialProvider {
    /**
     * Always true here; on a phone the Play services provider reports whether it can run.
     */
    override fun isAvailableOnDevice() = true

    override fun onGetCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
    ) {
        val option = request.credentialOptions.filterIsInstance<GetGoogleIdOption>().firstOrNull()
        if (option == null) {
            executor.execute { callback.onError(NoCredentialException("no Google ID option in the request")) }
            return
        }
        // No account chooser appears and the option's filters are not applied: every request gets
        // the account from the system property, while on a phone the user picks among their Google
        // accounts.
        val email = System.getProperty("taknet.googleAccount", "field.user@example.test")
        val name = email.substringBefore('@')
        val credential = GoogleIdTokenCredential.Builder().setId(email).setDisplayName(name)
            .setIdToken(GoogleSignInStandIn.mint(email, name, option.serverClientId)).build()
        // The cancellation signal is never checked.
        executor.execute { callback.onResult(GetCredentialResponse(credential)) }
    }

    override fun onCreateCredential(
        context: Context,
        request: CreateCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>,
    ) = executor.execute { callback.onError(CreateCredentialUnsupportedException("not supported")) }

    override fun onClearCredential(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>,
    ) = executor.execute { callback.onResult(null) }
}
