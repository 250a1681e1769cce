/*
 * Shadows Robolectric's BluetoothGatt so that setting the app's GATT callback also offers one
 * primary service with two readable, writable characteristics. Each ToRadio write goes to the
 * companion's radio, and any answer it gives is queued. Each FromRadio read sets the
 * characteristic to the oldest queued answer, or to an empty array when none waits, before the
 * base shadow's read runs. The companion exposes the latest shadow as current. Because radio is
 * looked up on every write, assigning a new one changes which object answers later writes.
 */
package io.belvalio.taknet

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import io.belvalio.taknet.mesh.BleMeshtasticTransport
import java.util.concurrent.ConcurrentLinkedQueue
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowBluetoothGatt
import standin.MeshtasticRadioStandIn

/**
 * The test host's Bluetooth LE link to a radio: Robolectric's GATT client, offering the Meshtastic
 * service, whose ToRadio writes go to [radio] and whose FromRadio reads return its answers.
 */
@Implements(BluetoothGatt::class)
class ShadowRadioGatt : ShadowBluetoothGatt() {
    /**
     * Answers wait here in the order the radio gave them, in a concurrent queue, so writes and
     * reads need not share a thread.
     */
    private val answers = ConcurrentLinkedQueue<ByteArray>()

    override fun setGattCallback(callback: BluetoothGattCallback) {
        super.setGattCallback(callback)
        val service = BluetoothGattService(BleMeshtasticTransport.MESHTASTIC_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        for (uuid in listOf(BleMeshtasticTransport.TO_RADIO_CHARACTERISTIC, BleMeshtasticTransport.FROM_RADIO_CHARACTERISTIC)) {
            service.addCharacteristic(BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_READ or BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_READ or BluetoothGattCharacteristic.PERMISSION_WRITE))
        }
        addDiscoverableService(service)
        current = this
    }

    @Implementation
    override fun writeCharacteristic(characteristic: BluetoothGattCharacteristic, value: ByteArray, writeType: Int): Int {
        if (characteristic.uuid == BleMeshtasticTransport.TO_RADIO_CHARACTERISTIC) radio.handle(value)?.let(answers::add)
        return super.writeCharacteristic(characteristic, value, writeType)
    }

    @Implementation
    override fun readCharacteristic(characteristic: BluetoothGattCharacteristic): Boolean {
        // E.g. write A is answered with a, write B with null, so nothing is queued for B: the next
        // read gives a, and the one after gives zero bytes.
        if (characteristic.uuid == BleMeshtasticTransport.FROM_RADIO_CHARACTERISTIC) characteristic.value = answers.poll() ?: ByteArray(0)
        return super.readCharacteristic(characteristic)
    }

    companion object {
        var radio = MeshtasticRadioStandIn()
        var current: ShadowRadioGatt? = null
    }
}
