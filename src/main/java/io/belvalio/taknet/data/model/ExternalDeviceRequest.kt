/*
 * Body for addExternalDevice, carrying the label of a new external device.
 */
package io.belvalio.taknet.data.model

data class ExternalDeviceRequest(val label: String)
