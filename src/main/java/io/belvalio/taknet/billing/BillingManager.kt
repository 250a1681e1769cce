/*
 * Declares the purchase flow the screens call: recovering pending purchases, starting a purchase
 * for a SKU with message and error callbacks, and releasing resources through close.
 */
package io.belvalio.taknet.billing

import androidx.activity.ComponentActivity
import io.belvalio.taknet.data.api.TakNetApi
import kotlinx.coroutines.CoroutineScope

/**
 * Abstracts the purchase flow.
 */
interface BillingManager : AutoCloseable {
    fun recoverPendingPurchases(activity: ComponentActivity, api: TakNetApi, scope: CoroutineScope, onMessage: (String) -> Unit)
    fun purchase(activity: ComponentActivity, api: TakNetApi, sku: String, scope: CoroutineScope, onMessage: (String) -> Unit, onError: (String) -> Unit)
    override fun close()
}
