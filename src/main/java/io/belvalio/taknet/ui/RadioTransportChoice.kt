/*
 * Lists the three radio transports the mesh sync dialog can report.
 */
package io.belvalio.taknet.ui

enum class RadioTransportChoice { BLE, USB, WIFI }
