/*
 * Wraps an optional error message string, which is null by default.
 */
package io.belvalio.taknet.data.model

data class ApiError(val error: String? = null)
