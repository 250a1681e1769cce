/*
 * Stand-in for usb-serial-for-android's prober and driver (the library is not served here): every
 * attached USB device with a bulk data interface counts as a serial radio.
 */
package com.hoho.android.usbserial.driver

import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager

class UsbSerialDriver internal constructor(val device: UsbDevice, val ports: List<UsbSerialPort>)

class UsbSerialProber private constructor() {
    fun findAllDrivers(usbManager: UsbManager): List<UsbSerialDriver> =
        usbManager.deviceList.values.mapNotNull { device ->
            val ports = (0 until device.interfaceCount).map(device::getInterface)
                .filter { iface -> (0 until iface.endpointCount).any { iface.getEndpoint(it).type == UsbConstants.USB_ENDPOINT_XFER_BULK } }
                .map(::UsbSerialPort)
            if (ports.isEmpty()) null else UsbSerialDriver(device, ports)
        }

    companion object {
        fun getDefaultProber(): UsbSerialProber = UsbSerialProber()
    }
}
