/*
 * Draws the host dashboard as one column, top to bottom: brand bar, banners, connection block,
 * metrics, an optional invite card, then the members, device-slot, ingest and account sections,
 * ending with an end-room action. A private class takes all the data, callbacks and caller-owned
 * mutable state in its constructor. It implements the composable ColumnScope extension function
 * type, so an instance can be used wherever column content is expected. The buttons drawn directly
 * here only set a MutableState flag or call a callback. Dialog state is passed down to the row
 * helpers unchanged.
 */
package io.belvalio.taknet.ui.host

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PersonAdd
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.belvalio.taknet.R
import io.belvalio.taknet.data.model.DeviceSummary
import io.belvalio.taknet.data.model.InvitePayload
import io.belvalio.taknet.data.model.LiveStream
import io.belvalio.taknet.data.model.MemberSummary
import io.belvalio.taknet.data.model.TeamInfo
import io.belvalio.taknet.qr.QrEncoder
import io.belvalio.taknet.ui.TakNetColors
import io.belvalio.taknet.ui.components.Banner
import io.belvalio.taknet.ui.components.BrandTopBar
import io.belvalio.taknet.ui.components.IconTile
import io.belvalio.taknet.ui.components.MetricStrip
import io.belvalio.taknet.ui.components.PrimaryButton
import io.belvalio.taknet.ui.components.RowGroup
import io.belvalio.taknet.ui.components.SecondaryButton
import io.belvalio.taknet.ui.components.SectionLabel
import io.belvalio.taknet.ui.components.TextAction
import io.belvalio.taknet.ui.components.ConnectionBlock
import io.belvalio.taknet.ui.components.formatVideoTime
import io.belvalio.taknet.ui.components.copyText
import io.belvalio.taknet.ui.components.shareText
import io.belvalio.taknet.ui.components.LiveStreamRows

/**
 * MutableState and MutableLongState fields are the caller's objects, not copies, so writes made
 * here are seen by the caller and by the row helpers they are handed to. Reading passSeconds and
 * videoSeconds during composition subscribes this content to their updates.
 */
private class HostDashboardScreenContent(
    private val team: TeamInfo,
    private val error: String?,
    private val message: String?,
    private val onDismissBanner: () -> Unit,
    private val graceExpired: Boolean,
    private val tunnelActive: Boolean,
    private val loading: Boolean,
    private val onConnect: () -> Unit,
    private val onDisconnect: () -> Unit,
    private val passLabel: String,
    private val members: List<MemberSummary>,
    private val memberLimit: Int,
    private val persistent: Boolean,
    private val invite: InvitePayload?,
    private val devices: List<DeviceSummary>,
    private val deviceLimit: Int,
    private val liveStreams: List<LiveStream>,
    private val videoSeconds: MutableLongState,
    private val passSeconds: MutableLongState,
    private val showQr: MutableState<Boolean>,
    private val context: Context,
    private val confirmKick: MutableState<MemberSummary?>,
    private val onOpenStore: (String) -> Unit,
    private val deviceDialog: MutableState<Boolean>,
    private val expandedDeviceID: MutableState<String?>,
    private val externalDeviceConfigs: Map<String, String>,
    private val confirmRemoveDevice: MutableState<DeviceSummary?>,
    private val qrDeviceID: MutableState<String?>,
    private val saveConfig: ManagedActivityResultLauncher<String, Uri?>,
    private val onRegenerateDevice: (String) -> Unit,
    private val pendingConfig: MutableState<String?>,
    private val liveCount: Int,
    private val showIngest: MutableState<Boolean>,
    private val videoIngest: Map<String, String>,
    private val onOpenSettings: () -> Unit,
    private val displayName: String,
    private val onSignOut: () -> Unit,
    private val confirmEndRoom: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // The team's subnet_octet is formatted into the subtitle string.
        BrandTopBar(stringResource(R.string.host_subtitle, team.subnet_octet))
        Banner(error, message, onDismissBanner)
        // This second banner is independent of the error and message banner above. It gets no
        // dismiss callback here and stays for as long as graceExpired is true.
        if (graceExpired) {
            Banner(stringResource(R.string.grace_warning), null)
        }
        ConnectionBlock(
            team.name,
            tunnelActive,
            team.assigned_ip,
            loading,
            onConnect,
            onDisconnect,
        )
        // Three label/value pairs in fixed order: pass, members, video. Members shows count over
        // limit, for example 3 members with a limit of 10 gives "3/10".
        MetricStrip(
            listOf(
                stringResource(R.string.metric_pass) to passLabel,
                stringResource(R.string.metric_members) to "${members.size}/$memberLimit",
                stringResource(R.string.metric_video) to formatVideoTime(videoSeconds.longValue),
            ),
            warned =
                if (!persistent && passSeconds.longValue <= 24 * 3600L) {
                    // Index 0 is the pass metric, the first pair above. It is chosen only for a
                    // non-persistent team with at most 86400 seconds (24 hours) of pass left. For
                    // example, 3600 seconds gives 0, while 90000 seconds or any persistent team
                    // gives -1.
                    0
                } else {
                    -1
                },
        )

        // Invite card: QR, copy and share actions for the invite code.
        invite?.let {
            // The card is drawn only while invite is non-null, and `it` is that payload.
            Column(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(6.dp))
                        .background(TakNetColors.surface)
                        .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // The code is derived once per composition and shared by both the copy and the
                // share actions below.
                val inviteCode = QrEncoder.inviteCode(it)
                Row(
                    horizontalArrangement = Arrangement.spacedBy(14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    IconTile(Icons.Outlined.PersonAdd)
                    // weight(1f) lets the text column take the width left beside the icon tile.
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(2.dp),
                    ) {
                        Text(stringResource(R.string.invite_teammates), fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                        Text(
                            stringResource(R.string.invite_hint),
                            color = TakNetColors.secondaryText, fontSize = 13.sp,
                        )
                    }
                }
                // This only sets showQr to true. It is never set back to false within this class.
                PrimaryButton(stringResource(R.string.show_invite_qr), { showQr.value = true })
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Both secondary buttons use weight(1f), so they split the row width equally.
                    SecondaryButton(
                        text = stringResource(R.string.copy_invite_code),
                        onClick = { copyText(context, inviteCode) },
                        modifier = Modifier.weight(1f),
                    )
                    SecondaryButton(
                        text = stringResource(R.string.share),
                        onClick = {
                            val text = context.getString(R.string.share_invite_text, team.name, inviteCode)
                            shareText(context, text)
                        },
                        modifier = Modifier.weight(1f),
                    )
                }
            }
        }

        SectionLabel(stringResource(R.string.members_count, members.size, memberLimit))
        RowGroup {
            MemberRows(members, confirmKick)
        }

        // The trailing slot receives the limit, the store callback, the device list and the
        // deviceDialog flag.
        SectionLabel(stringResource(R.string.device_slot_count, devices.size, deviceLimit)) {
            DeviceSlotsLabel(deviceLimit, onOpenStore, devices, deviceDialog)
        }
        Text(
            stringResource(R.string.device_slots_hint),
            color = TakNetColors.secondaryText,
            fontSize = 13.sp,
        )
        // The hint above stays visible with no devices, but the row group is skipped entirely
        // instead of being drawn empty.
        if (devices.isNotEmpty()) {
            RowGroup {
                // Expansion, removal, QR, save-launcher and pending-config state are all forwarded
                // unchanged to the row helper.
                DeviceRows(
                    devices,
                    expandedDeviceID,
                    externalDeviceConfigs,
                    confirmRemoveDevice,
                    qrDeviceID,
                    saveConfig,
                    onRegenerateDevice,
                    pendingConfig,
                )
            }
        }

        SectionLabel(stringResource(R.string.ingest_urls)) {
            IngestLabel(liveCount)
        }
        // Live streams are listed between the ingest label and its grouped rows, outside the
        // RowGroup.
        LiveStreamRows(liveStreams)
        RowGroup {
            IngestRows(showIngest, videoIngest, context)
        }

        SectionLabel(stringResource(R.string.account))
        RowGroup {
            with(StoreSettingsRows({ onOpenStore(it.orEmpty()) }, onOpenSettings, displayName, onSignOut)) { invoke() }
        }

        // Disabled while loading, like the connection block's busy state. Tapping it only sets
        // confirmEndRoom to true and does not end the room itself.
        TextAction(
            stringResource(R.string.end_room),
            { confirmEndRoom.value = true },
            color = TakNetColors.danger,
            enabled = !loading,
        )
    }
}
