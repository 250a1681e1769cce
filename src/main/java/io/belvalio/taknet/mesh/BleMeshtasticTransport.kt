/*
 * Carries serialized radio frames to and from a radio over a Bluetooth LE GATT link by turning
 * callback-driven GATT operations into suspending calls. connect opens the link, asks for a larger
 * MTU, discovers services and stores the write and read characteristics. Until that succeeds,
 * sendToRadio and receiveFromRadio throw, because both need gatt and a characteristic to be
 * non-null. Each operation parks its continuation in a shared field, which the callback object
 * resumes when the matching characteristic reports back. close cancels whatever is parked and
 * releases the GATT handle.
 */
package io.belvalio.taknet.mesh

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Build
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

/**
 * The lint permission check is silenced for the whole class, and none of the Bluetooth calls below
 * check permissions at runtime.
 */
@SuppressLint("MissingPermission")
class BleMeshtasticTransport(context: Context, private val device: BluetoothDevice) : MeshtasticTransport {
    /**
     * The application context is kept rather than the passed one, so the transport does not hold
     * an Activity or similar short-lived context.
     */
    private val appContext = context.applicationContext
    private var gatt: BluetoothGatt? = null
    private var toRadio: BluetoothGattCharacteristic? = null
    private var fromRadio: BluetoothGattCharacteristic? = null
    /**
     * Each field holds one continuation, set by the suspending call and resumed from the GATT
     * callback thread.
     */
    private var pendingConnect: CancellableContinuation<Unit>? = null
    private var pendingWrite: CancellableContinuation<Unit>? = null
    private var pendingRead: CancellableContinuation<ByteArray>? = null

    override val displayName = "Bluetooth LE"
    /**
     * The 20-second limit covers the whole handshake: connection, MTU exchange and service
     * discovery. If it expires, the coroutine is cancelled and the invokeOnCancellation handler
     * below closes the connection.
     */
    override suspend fun connect() = withTimeout(BLE_TIMEOUT_MS) {
        suspendCancellableCoroutine { continuation ->
            pendingConnect = continuation
            val callback = object : BluetoothGattCallback() {
                override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
                    // A failing status fails connect whatever newState says. Once the continuation
                    // has been resumed, isActive is false, so later callbacks are ignored.
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        pendingConnect?.takeIf { it.isActive }
                            ?.resumeWithException(IllegalStateException("BLE connection failed: $status"))
                        return
                    }
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        // Service discovery continues from onMtuChanged unless the MTU request could not be sent.
                        if (!gatt.requestMtu(512) && !gatt.discoverServices()) {
                            pendingConnect?.takeIf { it.isActive }
                                ?.resumeWithException(IllegalStateException("Could not discover radio services"))
                        }
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        pendingConnect?.takeIf { it.isActive }
                            ?.resumeWithException(IllegalStateException("BLE radio disconnected"))
                    }
                }

                // The status is not checked, so discovery goes ahead whether or not the MTU
                // actually grew.
                override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
                    if (!gatt.discoverServices()) {
                        pendingConnect?.takeIf { it.isActive }
                            ?.resumeWithException(IllegalStateException("Could not discover radio services"))
                    }
                }

                override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        pendingConnect?.takeIf { it.isActive }
                            ?.resumeWithException(IllegalStateException("BLE service discovery failed"))
                        return
                    }
                    // Both lookups go through the same service, so if that service is absent, both
                    // characteristics end up null.
                    toRadio = gatt.getService(MESHTASTIC_SERVICE)?.getCharacteristic(TO_RADIO_CHARACTERISTIC)
                    fromRadio = gatt.getService(MESHTASTIC_SERVICE)?.getCharacteristic(FROM_RADIO_CHARACTERISTIC)
                    if (toRadio == null || fromRadio == null) {
                        pendingConnect?.takeIf { it.isActive }
                            ?.resumeWithException(IllegalStateException("Meshtastic ToRadio characteristic is missing"))
                    } else {
                        pendingConnect?.takeIf { it.isActive }?.resume(Unit)
                    }
                }

                override fun onCharacteristicWrite(
                    gatt: BluetoothGatt,
                    characteristic: BluetoothGattCharacteristic,
                    status: Int,
                ) {
                    // Writes to any other characteristic are ignored. The field is cleared before
                    // resuming so that a duplicate callback finds nothing to resume, and a send
                    // started by the resumed caller keeps its own continuation.
                    if (characteristic.uuid != TO_RADIO_CHARACTERISTIC) return
                    val continuation = pendingWrite ?: return
                    pendingWrite = null
                    if (continuation.isActive) {
                        if (status == BluetoothGatt.GATT_SUCCESS) continuation.resume(Unit)
                        else continuation.resumeWithException(IllegalStateException("BLE write failed: $status"))
                    }
                }

                // Older Android versions call this overload, which takes the value from the
                // characteristic and substitutes an empty array for null. Android 13 and later
                // call the value-carrying overload below, and both paths meet in completeRead.
                @Deprecated("Deprecated in Android 13")
                override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
                    completeRead(characteristic, characteristic.value ?: byteArrayOf(), status)
                }

                override fun onCharacteristicRead(
                    gatt: BluetoothGatt,
                    characteristic: BluetoothGattCharacteristic,
                    value: ByteArray,
                    status: Int,
                ) = completeRead(characteristic, value, status)

                // Uses the same pattern as the write callback: it filters by UUID, clears the
                // field, and then resumes only an active continuation.
                private fun completeRead(
                    characteristic: BluetoothGattCharacteristic,
                    value: ByteArray,
                    status: Int,
                ) {
                    if (characteristic.uuid != FROM_RADIO_CHARACTERISTIC) return
                    val continuation = pendingRead ?: return
                    pendingRead = null
                    if (continuation.isActive) {
                        if (status == BluetoothGatt.GATT_SUCCESS) continuation.resume(value)
                        else continuation.resumeWithException(IllegalStateException("BLE read failed: $status"))
                    }
                }
            }
            // With autoConnect false, Android makes a direct connection attempt, and TRANSPORT_LE
            // forces LE even on dual-mode devices.
            val connection = device.connectGatt(appContext, false, callback, BluetoothDevice.TRANSPORT_LE)
            gatt = connection
            continuation.invokeOnCancellation { runCatching { connection.close() } }
        }
    }

    override suspend fun sendToRadio(serializedToRadio: ByteArray) {
        withTimeout(BLE_TIMEOUT_MS) {
            val connection = gatt ?: throw IllegalStateException("BLE radio is not connected")
            val characteristic = toRadio ?: throw IllegalStateException("Meshtastic ToRadio characteristic is missing")

            suspendCancellableCoroutine { continuation ->
                pendingWrite = continuation
                // The Android 13 API returns a status code and the older one returns a boolean, so
                // both are reduced to one queued flag.
                val queued = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    connection.writeCharacteristic(
                        characteristic,
                        serializedToRadio,
                        BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT,
                    ) == BluetoothGatt.GATT_SUCCESS
                } else {
                    @Suppress("DEPRECATION")
                    characteristic.value = serializedToRadio
                    @Suppress("DEPRECATION")
                    characteristic.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                    @Suppress("DEPRECATION")
                    connection.writeCharacteristic(characteristic)
                }
                // When the write was never queued, no callback will arrive, so the call fails here
                // instead of waiting out the timeout.
                if (!queued) {
                    pendingWrite = null
                    continuation.resumeWithException(IllegalStateException("Could not queue BLE radio write"))
                }
                // Clearing on cancellation (for example a timeout) means a late write callback
                // finds no continuation and returns early.
                continuation.invokeOnCancellation { pendingWrite = null }
            }
        }
    }

    /**
     * The caller's limit goes straight to withTimeout, for example 1000 becomes 1000L. When it
     * expires, withTimeout throws TimeoutCancellationException rather than returning a value.
     */
    override suspend fun receiveFromRadio(timeoutMillis: Int): ByteArray = withTimeout(timeoutMillis.toLong()) {
        val connection = gatt ?: throw IllegalStateException("BLE radio is not connected")
        val characteristic = fromRadio ?: throw IllegalStateException("Meshtastic FromRadio characteristic is missing")
        suspendCancellableCoroutine { continuation ->
            pendingRead = continuation
            // A false return means the read never started, so no callback will resume the
            // continuation, and it is failed immediately.
            if (!connection.readCharacteristic(characteristic)) {
                pendingRead = null
                continuation.resumeWithException(IllegalStateException("Could not read from the BLE radio"))
            }
            continuation.invokeOnCancellation { pendingRead = null }
        }
    }

    /**
     * Cancelling first resumes any suspended caller with cancellation. Disconnect and close are
     * each wrapped in runCatching so that a failure in one still lets the rest run. Resetting the
     * fields makes later sends and reads throw "not connected" until connect runs again.
     */
    override fun close() {
        pendingConnect?.cancel()
        pendingWrite?.cancel()
        pendingRead?.cancel()
        runCatching { gatt?.disconnect() }
        runCatching { gatt?.close() }
        gatt = null
        toRadio = null
        fromRadio = null
    }

    companion object {
        /**
         * The service is looked up under this UUID after discovery, and the two characteristic
         * UUIDs also filter which write and read callbacks are acted on.
         */
        internal val MESHTASTIC_SERVICE = UUID.fromString("6ba1b218-15a8-461f-9fa8-5dcae273eafd")
        internal val TO_RADIO_CHARACTERISTIC = UUID.fromString("2c55e69e-4993-11ed-b878-0242ac120004")
        internal val FROM_RADIO_CHARACTERISTIC = UUID.fromString("2c55e69e-4993-11ed-b878-0242ac120003")
    }
}
