/*
 * Wraps one wg_public_key string, which has no default and must always be supplied.
 */
package io.belvalio.taknet.data.model

data class RekeyRequest(
    val wg_public_key: String,
)
