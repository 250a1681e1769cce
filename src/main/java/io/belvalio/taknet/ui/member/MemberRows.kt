/*
 * Row bodies of the member screen's two groups: the team's members, and settings plus sign-out.
 */
package io.belvalio.taknet.ui.member

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import io.belvalio.taknet.R
import io.belvalio.taknet.data.model.TeamInfo
import io.belvalio.taknet.ui.components.AccountRows
import io.belvalio.taknet.ui.components.ListRow
import io.belvalio.taknet.ui.components.PeerStatus
import io.belvalio.taknet.ui.components.SettingsRow

/** One row per member: callsign, role (or "you") and address, with the online status. */
@Composable
internal fun ColumnScope.memberTeamRows(team: TeamInfo, currentUserId: String?) {
    team.members.forEachIndexed { index, member ->
        val role = when {
            member.user_id == currentUserId -> stringResource(R.string.role_you)
            member.role == "host" -> stringResource(R.string.role_host)
            else -> null
        }
        ListRow(
            title = member.callsign,
            subtitle = listOfNotNull(role, member.assigned_ip.ifBlank { null }).joinToString(" · "),
            showDivider = index < team.members.lastIndex,
            trailing = { PeerStatus(member.online) },
        )
    }
}

/** Settings entry, then the sign-out row. */
@Composable
internal fun ColumnScope.memberAccountRows(onOpenSettings: () -> Unit, displayName: String?, onSignOut: () -> Unit) {
    SettingsRow(onClick = onOpenSettings)
    AccountRows(displayName.orEmpty(), true, onSignOut)
}
