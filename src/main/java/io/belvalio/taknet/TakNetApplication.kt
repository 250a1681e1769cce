/*
 * Creates the app-wide session store and API client once at startup; the API is built after the
 * store because it receives it.
 */
package io.belvalio.taknet

import android.app.Application
import io.belvalio.taknet.data.api.TakNetApi
import io.belvalio.taknet.data.store.EncryptedSessionStore

open class TakNetApplication : Application() {
    lateinit var sessions: EncryptedSessionStore
    lateinit var api: TakNetApi

    override fun onCreate() {
        super.onCreate()
        sessions = EncryptedSessionStore(this)
        api = TakNetApi.create(this, sessions)
    }
}
