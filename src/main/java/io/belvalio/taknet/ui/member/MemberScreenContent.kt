/*
 * Builds the member screen's column from top to bottom: a top bar showing the team's subnet octet,
 * the error and message banner, an optional grace warning, the connection controls, live streams,
 * team member rows, account rows and a leave-team action. It keeps no state of its own. Every
 * action is handed back to the caller through callbacks. Leaving only sets the shared confirmLeave
 * flag, so the caller decides what happens next.
 */
package io.belvalio.taknet.ui.member

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import io.belvalio.taknet.R
import io.belvalio.taknet.data.model.LiveStream
import io.belvalio.taknet.data.model.TeamInfo
import io.belvalio.taknet.ui.TakNetColors
import io.belvalio.taknet.ui.components.Banner
import io.belvalio.taknet.ui.components.BrandTopBar
import io.belvalio.taknet.ui.components.ConnectionBlock
import io.belvalio.taknet.ui.components.LiveStreamsSection
import io.belvalio.taknet.ui.components.RowGroup
import io.belvalio.taknet.ui.components.SectionLabel
import io.belvalio.taknet.ui.components.TextAction

/** Column contents for the member screen (called inside the screen's column). */
@Composable
fun ColumnScope.MemberScreenContent(
    team: TeamInfo,
    error: String?,
    message: String?,
    onDismissBanner: () -> Unit,
    tunnelActive: Boolean,
    loading: Boolean,
    onConnect: () -> Unit,
    onDisconnect: () -> Unit,
    liveStreams: List<LiveStream>,
    currentUserId: String?,
    onOpenSettings: () -> Unit,
    displayName: String?,
    onSignOut: () -> Unit,
    confirmLeave: MutableState<Boolean>,
) {
    BrandTopBar(stringResource(R.string.member_subtitle, team.subnet_octet))
    Banner(error, message, onDismissBanner)

    // Only the exact status "grace_expired" adds this second banner; any other status shows
    // nothing here.
    if (team.status == "grace_expired") {
        Banner(stringResource(R.string.grace_warning_member), null)
    }

    ConnectionBlock(
        teamName = team.name,
        connected = tunnelActive,
        assignedIp = team.assigned_ip,
        disabled = loading,
        onConnect = onConnect,
        onDisconnect = onDisconnect,
    )

    LiveStreamsSection(liveStreams)

    // The label count is the size of the team's members list, so three members formats as 3.
    SectionLabel(stringResource(R.string.members_on_team, team.members.size))
    RowGroup { memberTeamRows(team, currentUserId) }

    SectionLabel(stringResource(R.string.account))
    RowGroup { memberAccountRows(onOpenSettings, displayName, onSignOut) }
    // Disabled while loading; a tap never leaves the team itself, it only sets confirmLeave to
    // true.
    TextAction(
        text = stringResource(R.string.leave_team),
        onClick = { confirmLeave.value = true },
        color = TakNetColors.danger.copy(alpha = 0.7f),
        enabled = !loading,
    )
}
