/*
 * Renders two length-capped text fields bound to caller-owned state and a button that submits
 * their trimmed values; the button stays disabled until both fields hold non-whitespace text.
 */
package io.belvalio.taknet.ui.home

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import io.belvalio.taknet.R
import io.belvalio.taknet.ui.components.FormField
import io.belvalio.taknet.ui.components.PrimaryButton

/** Team name and callsign inputs with the create button; input is capped at 48 and 32 characters. */
@Composable
internal fun ColumnScope.CreateTeamSection(
    teamName: MutableState<String>,
    callsign: MutableState<String>,
    onCreateTeam: (String, String) -> Unit,
    loading: Boolean,
) {
    // The cap is applied in the change handler, so pasting 60 characters stores only the first 48.
    FormField(
        teamName.value,
        { v -> teamName.value = v.take(48) },
        stringResource(R.string.team_name),
    )
    FormField(
        callsign.value,
        { v -> callsign.value = v.take(32) },
        stringResource(R.string.display_name),
        placeholder = stringResource(R.string.callsign_hint),
    )
    // Only the submitted copy is trimmed, so the stored text keeps its spaces; a field of only
    // spaces keeps the button disabled.
    PrimaryButton(
        text = stringResource(R.string.create_team),
        onClick = { onCreateTeam(teamName.value.trim(), callsign.value.trim()) },
        enabled = teamName.value.isNotBlank() && callsign.value.isNotBlank(),
        loading = loading,
    )
}
