/*
 * Defines fixed composable slot contents as top-level values, so each lambda is created once when
 * the file's properties initialise rather than anew on every use: icon tiles for settings, info,
 * lock and logout, three chevron lambdas, and a cancel label.
 */
package io.belvalio.taknet.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Logout
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import io.belvalio.taknet.R
import io.belvalio.taknet.ui.TakNetColors

private val blocksLambda1: @Composable () -> Unit = {
    IconTile(icon = Icons.Outlined.Settings)
}

private val blocksLambda2: @Composable () -> Unit = {
    Chevron()
}

private val blocksLambda3: @Composable () -> Unit = {
    IconTile(icon = Icons.Outlined.Info)
}

private val blocksLambda4: @Composable () -> Unit = {
    Chevron()
}

private val blocksLambda5: @Composable () -> Unit = {
    IconTile(icon = Icons.Outlined.Lock)
}

private val blocksLambda6: @Composable () -> Unit = {
    Chevron()
}

private val blocksLambda7: @Composable () -> Unit = {
    IconTile(icon = Icons.AutoMirrored.Outlined.Logout)
}

/**
 * The RowScope receiver lets this lambda go where row content is expected; maxLines 1 with
 * ellipsis truncates a long translated cancel string instead of wrapping it.
 */
private val blocksLambda8: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.cancel),
        color = TakNetColors.primaryText,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}
