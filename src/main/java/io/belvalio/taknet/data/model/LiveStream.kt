/*
 * Describes a live stream; every field defaults to empty, so any of them can be left out when
 * constructing it.
 */
package io.belvalio.taknet.data.model

data class LiveStream(
    val path: String = "",
    val name: String = "",
    val publisher_ip: String = "",
    val publisher: String = "",
    val urls: Map<String, String> = emptyMap(),
)
