package io.belvalio.taknet

import android.content.Context
import org.robolectric.shadows.ShadowServiceManager
import standin.AndroidKeyStoreStandIn

/**
 * The app under its test host: the device key store stand-in goes in before the session store
 * opens, and the host has no platform credential service, so Credential Manager reaches the
 * Google provider declared in the manifest (the stubs/ stand-in).
 */
class TestTakNetApplication : TakNetApplication() {
    override fun onCreate() {
        AndroidKeyStoreStandIn.install()
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
        super.onCreate()
    }
}
