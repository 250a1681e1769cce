/*
 * Device record where every field has a default, so it can be built with no arguments.
 */
package io.belvalio.taknet.data.model

data class DeviceSummary(
    val id: String = "",
    val label: String = "",
    val assigned_ip: String = "",
    val online: Boolean = false,
    val last_seen: String? = null,
)
