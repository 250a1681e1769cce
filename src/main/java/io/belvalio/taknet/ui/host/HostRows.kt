/*
 * Row bodies of the host dashboard's groups: members with a kick action, the device-slot action,
 * external devices with their config actions, and the ingest live status.
 */
package io.belvalio.taknet.ui.host

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import io.belvalio.taknet.R
import io.belvalio.taknet.data.model.DeviceSummary
import io.belvalio.taknet.data.model.MemberSummary
import io.belvalio.taknet.ui.TakNetColors
import io.belvalio.taknet.ui.components.ListRow
import io.belvalio.taknet.ui.components.LiveStatus
import io.belvalio.taknet.ui.components.PeerStatus
import io.belvalio.taknet.ui.components.TextAction
import io.belvalio.taknet.ui.components.wireGuardName

/** One row per member; members other than the host can be marked for the kick dialog. */
@Composable
internal fun MemberRows(members: List<MemberSummary>, confirmKick: MutableState<MemberSummary?>) {
    members.forEachIndexed { index, member ->
        ListRow(
            title = member.callsign,
            subtitle = member.assigned_ip,
            showDivider = index < members.lastIndex,
            leading = { PeerStatus(member.online) },
            trailing = {
                if (member.role != "host") {
                    TextAction(stringResource(R.string.remove), { confirmKick.value = member }, color = TakNetColors.danger)
                }
            },
        )
    }
}

/** Adds a device while slots are free; otherwise offers a pass with more. */
@Composable
internal fun DeviceSlotsLabel(
    deviceLimit: Int,
    onOpenStore: (String) -> Unit,
    devices: List<DeviceSummary>,
    deviceDialog: MutableState<Boolean>,
) {
    if (devices.size < deviceLimit) {
        TextAction(stringResource(R.string.add_device), { deviceDialog.value = true })
    } else {
        TextAction(stringResource(R.string.upgrade), { onOpenStore("") })
    }
}

/** External devices; a tapped row expands to its QR, save, regenerate and remove actions. */
@Composable
internal fun DeviceRows(
    devices: List<DeviceSummary>,
    expandedDeviceID: MutableState<String?>,
    externalDeviceConfigs: Map<String, String>,
    confirmRemoveDevice: MutableState<DeviceSummary?>,
    qrDeviceID: MutableState<String?>,
    saveConfig: ManagedActivityResultLauncher<String, Uri?>,
    onRegenerateDevice: (String) -> Unit,
    pendingConfig: MutableState<String?>,
) {
    for (device in devices) {
        val expanded = expandedDeviceID.value == device.id
        val config = externalDeviceConfigs[device.id]
        ListRow(
            title = device.label,
            subtitle = device.assigned_ip,
            leading = { PeerStatus(device.online) },
            onClick = { expandedDeviceID.value = if (expanded) null else device.id },
        )
        if (expanded) {
            if (config != null) {
                ListRow(title = stringResource(R.string.show_qr), inset = true, onClick = { qrDeviceID.value = device.id })
                ListRow(title = stringResource(R.string.save_config), inset = true, onClick = {
                    pendingConfig.value = config
                    saveConfig.launch(wireGuardName(device.label) + ".conf")
                })
            }
            ListRow(title = stringResource(R.string.regenerate), inset = true, onClick = { onRegenerateDevice(device.id) })
            ListRow(title = stringResource(R.string.remove), inset = true, onClick = { confirmRemoveDevice.value = device })
        }
    }
}

/** Live status beside the ingest section label. */
@Composable
internal fun IngestLabel(liveCount: Int) {
    LiveStatus(liveCount)
}
