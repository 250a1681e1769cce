/*
 * Implements BillingManager with web checkout. purchase asks the service for a Stripe Checkout
 * session for the SKU and opens the returned URL in a Custom Tab. Payment finishes outside the
 * app, so recovery and close have nothing to do.
 */
package io.belvalio.taknet.billing

import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.browser.customtabs.CustomTabsIntent
import io.belvalio.taknet.R
import io.belvalio.taknet.data.api.ApiErrors
import io.belvalio.taknet.data.api.TakNetApi
import io.belvalio.taknet.data.model.CheckoutRequest
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Purchases open Stripe Checkout in a Custom Tab.
 */
class BillingManagerImpl : BillingManager {

    override fun recoverPendingPurchases(
        activity: ComponentActivity,
        api: TakNetApi,
        scope: CoroutineScope,
        onMessage: (String) -> Unit,
    ) {
        // Stripe Checkout completes on the web; there are no pending on-device
        // purchases to recover.
    }

    override fun purchase(
        activity: ComponentActivity,
        api: TakNetApi,
        sku: String,
        scope: CoroutineScope,
        onMessage: (String) -> Unit,
        onError: (String) -> Unit,
    ) {
        // The request runs in the caller's scope, so cancelling that scope cancels it.
        scope.launch {
            try {
                val url = api.stripeCheckout(CheckoutRequest(sku)).checkout_url
                // The message is sent only once the service has returned a URL, just before the
                // tab opens.
                onMessage(activity.getString(R.string.checkout_opened))
                CustomTabsIntent.Builder().build().launchUrl(activity, Uri.parse(url))
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the coroutine ends as cancelled; otherwise the
                // general catch below would report it as a checkout error.
                throw e
            } catch (e: Exception) {
                // Network, HTTP and other failures, including a failure to launch the tab, are
                // turned into text by ApiErrors and wrapped in the checkout error string.
                onError(activity.getString(R.string.error_checkout, ApiErrors.message(activity, e)))
            }
        }
    }

    override fun close() = Unit
}
