/*
 * Keeps shared composable slot contents as top-level lambdas: two empty row slots that render
 * nothing, a brand mark, and single-glyph text for a close cross and a back arrow.
 */
package io.belvalio.taknet.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import io.belvalio.taknet.ui.TakNetColors

private val emptyRowSlot: @Composable RowScope.() -> Unit = { }

private val secondEmptyRowSlot: @Composable RowScope.() -> Unit = { }

private val brandMarkSlot: @Composable () -> Unit = {
    BrandMark()
}

private val closeCross: @Composable RowScope.() -> Unit = {
    Text(
        text = "×",
        color = TakNetColors.secondaryText,
        fontSize = 18.sp,
    )
}

/**
 * Drawn larger and in the primary colour, unlike the 18sp cross; limited to one line.
 */
private val backArrow: @Composable RowScope.() -> Unit = {
    Text(
        text = "‹",
        color = TakNetColors.primaryText,
        fontSize = 26.sp,
        maxLines = 1,
    )
}
