package io.belvalio.taknet

import standin.AndroidKeyStoreStandIn

/** The app under its test host: the device key store stand-in goes in before the session store opens. */
class TestTakNetApplication : TakNetApplication() {
    override fun onCreate() {
        AndroidKeyStoreStandIn.install()
        super.onCreate()
    }
}
