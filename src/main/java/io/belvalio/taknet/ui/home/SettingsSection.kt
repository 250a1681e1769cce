/*
 * Lays out a fixed column of rows that hold no state of their own; every tap is forwarded
 * unchanged to a callback supplied by the caller.
 */
package io.belvalio.taknet.ui.home

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ConfirmationNumber
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import io.belvalio.taknet.R
import io.belvalio.taknet.data.model.MeResponse
import io.belvalio.taknet.ui.components.AccountRows
import io.belvalio.taknet.ui.components.Chevron
import io.belvalio.taknet.ui.components.IconTile
import io.belvalio.taknet.ui.components.ListRow
import io.belvalio.taknet.ui.components.SettingsRow

/** Pass store entry, settings and account rows. */
@Composable
internal fun ColumnScope.SettingsSection(
    onOpenStore: () -> Unit,
    onOpenSettings: () -> Unit,
    user: MeResponse,
    onSignOut: () -> Unit,
) {
    // The store row is assembled from the generic ListRow with an icon tile and chevron, unlike
    // the two dedicated row components below.
    ListRow(
        title = stringResource(R.string.pass_store),
        subtitle = stringResource(R.string.pass_store_detail),
        leading = { IconTile(Icons.Outlined.ConfirmationNumber) },
        trailing = { Chevron() },
        onClick = onOpenStore,
    )
    SettingsRow(onClick = onOpenSettings)
    // Only display_name is taken from the user, and the second argument is fixed to false.
    AccountRows(
        user.display_name,
        false,
        onSignOut,
    )
}
