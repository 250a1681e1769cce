/*
 * Holds fixed colour constants shared by the UI; every value has alpha FF, so all are fully
 * opaque.
 */
package io.belvalio.taknet.ui

import androidx.compose.ui.graphics.Color

/** Dark app palette. */
object TakNetColors {
    val background = Color(0xFF0B0D10)
    val surface = Color(0xFF14181F)
    val border = Color(0xFF232A35)
    val primaryText = Color(0xFFF3F5F8)
    val secondaryText = Color(0xFF8E9BAE)
    val amber = Color(0xFFF59E0B)
    val emerald = Color(0xFF10B981)
    val danger = Color(0xFFEF6A64)
}
