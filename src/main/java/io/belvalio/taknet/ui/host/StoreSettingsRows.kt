/*
 * Emits three entries in a fixed order inside the caller's column: a store row, a settings row and
 * the account rows. Each entry only forwards the callbacks it was given, and no state is held
 * here.
 */
package io.belvalio.taknet.ui.host

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import io.belvalio.taknet.R
import io.belvalio.taknet.ui.components.AccountRows
import io.belvalio.taknet.ui.components.ListRow
import io.belvalio.taknet.ui.components.SettingsRow

/**
 * The Pass Store entry, the settings entry and the account rows,
 * invoked inside a row group so it carries ColumnScope.
 */
internal class StoreSettingsRows(
    private val onOpenStore: (String?) -> Unit,
    private val onOpenSettings: () -> Unit,
    private val displayName: String?,
    private val onSignOut: () -> Unit,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // Always calls onOpenStore with null, so this entry never passes a value through the
        // nullable parameter.
        ListRow(
            title = stringResource(R.string.pass_store),
            supporting = stringResource(R.string.pass_store_detail),
            leading = {
            }
        , trailing = {
            }
        , onClick = { onOpenStore(null) })
        SettingsRow(onClick = onOpenSettings)
        // displayName may be null and goes to AccountRows unchanged, along with onSignOut.
        AccountRows(displayName.orEmpty(), true, onSignOut)
    }
}
