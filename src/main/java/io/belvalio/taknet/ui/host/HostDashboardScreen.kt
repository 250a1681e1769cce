/*
 * Renders a host's team dashboard from state the caller passes in, and hands every user action
 * back through the callback parameters. The screen keeps only local UI state: a pass countdown, a
 * video-time countdown, dialog and overlay flags, the expanded device row, and content waiting to
 * be saved. Destructive actions first set a "pending" value, which opens a confirmation dialog.
 * File saves follow a set order: the text or bitmap is stored in state, then a document picker is
 * launched, and its result callback uses that stored value. QrOverlay shows either the team invite
 * or a device config as a full-brightness QR code, and remainingSeconds turns an ISO instant into
 * the seconds left.
 */
package io.belvalio.taknet.ui.host

import android.graphics.Bitmap
import android.view.WindowManager
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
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
import io.belvalio.taknet.ui.components.ConfirmDialog
import io.belvalio.taknet.ui.components.FormField
import io.belvalio.taknet.ui.components.PrimaryButton
import io.belvalio.taknet.ui.components.Screen
import io.belvalio.taknet.ui.components.SecondaryButton
import io.belvalio.taknet.ui.components.canSaveToGallery
import io.belvalio.taknet.ui.components.copyText
import io.belvalio.taknet.ui.components.formatDuration
import io.belvalio.taknet.ui.components.saveToGallery
import io.belvalio.taknet.ui.components.shareText
import io.belvalio.taknet.ui.components.showSaveResult
import io.belvalio.taknet.ui.components.wireGuardName
import io.belvalio.taknet.ui.components.writePng
import io.belvalio.taknet.ui.components.writeText
import kotlinx.coroutines.delay
import java.time.Duration
import java.time.Instant

@Composable
public fun HostDashboardScreen(
    team: TeamInfo,
    sessionCount: Int,
    payload: InvitePayload?,
    members: List<MemberSummary>,
    memberLimit: Int,
    devices: List<DeviceSummary>,
    deviceLimit: Int,
    videoIngest: Map<String, String>,
    videoSeconds: Long,
    liveStreams: List<LiveStream>,
    passSeconds: Long,
    connected: Boolean,
    connecting: Boolean,
    statusMessage: String?,
    errorMessage: String?,
    externalDeviceConfigs: Map<String, String>,
    displayName: String,
    onConnect: () -> Unit,
    onDisconnect: () -> Unit,
    onKick: (String) -> Unit,
    onAddDevice: (String) -> Unit,
    onRemoveDevice: (String) -> Unit,
    onRegenerateDevice: (String) -> Unit,
    onOpenStore: (String) -> Unit,
    onOpenSettings: () -> Unit,
    onSignOut: () -> Unit,
    onEndRoom: () -> Unit,
    onDismissBanner: () -> Unit,
) {
    val context = LocalContext.current
    // The grace flag depends only on the exact status string "grace_expired". It switches both the
    // countdown target and whether the unlimited display is allowed.
    val grace = team.status == "grace_expired"
    // In grace the clock counts toward grace_expires_at, otherwise toward expires_at. Either one
    // may be null.
    val clockTarget = if (grace) team.grace_expires_at else team.expires_at
    // This is re-initialised whenever the target or passSeconds changes. With a target, the start
    // value is the time left until it. Without one, it falls back to passSeconds. For example, a
    // target 90 s ahead starts at 90, and a null target with passSeconds 600 starts at 600.
    var seconds by remember(clockTarget, passSeconds) {
        mutableLongStateOf(clockTarget?.let(::remainingSeconds) ?: passSeconds)
    }
    var deviceDialogOpen by remember { mutableStateOf(false) }
    // The label is only cleared after a confirmed add. Cancelling or dismissing the dialog keeps
    // the typed text for the next time it opens.
    var deviceLabel by remember { mutableStateOf("") }
    // These flags are saveable, so the ingest section and the team QR overlay stay open across
    // configuration changes.
    var showIngest by rememberSaveable { mutableStateOf(false) }
    var scanOpen by rememberSaveable { mutableStateOf(false) }
    val deviceIds = devices.map { it.id }
    // This is keyed on the team id and the full list of device ids. Adding, removing or reordering
    // devices resets it to null, so a stale id never stays expanded.
    var expandedDeviceId by rememberSaveable(team.team_id, deviceIds) {
        mutableStateOf<String?>(null)
    }
    // This has the same keys as expandedDeviceId. A device list change also closes any open device
    // QR overlay.
    var qrDeviceId by rememberSaveable(team.team_id, deviceIds) {
        mutableStateOf<String?>(null)
    }
    // Destructive actions wait for an explicit confirmation.
    var memberToKick by remember { mutableStateOf<MemberSummary?>(null) }
    var deviceToRemove by remember { mutableStateOf<DeviceSummary?>(null) }
    var showEndRoom by remember { mutableStateOf(false) }
    // The .conf text awaiting a document save; it is kept across recreation while the picker is open.
    var saveConfigText by rememberSaveable { mutableStateOf<String?>(null) }
    // The device QR awaiting a PNG document save.
    var saveQrBitmap by remember { mutableStateOf<Bitmap?>(null) }

    // The stored text is read and cleared before the null check. A cancelled picker (doc == null)
    // therefore discards the pending config instead of leaving it for a later save.
    val saveConfigLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("application/octet-stream"),
    ) { doc ->
        val text = saveConfigText
        saveConfigText = null
        if (doc != null && text != null) {
            showSaveResult(context, writeText(context, doc, text), R.string.config_saved)
        }
    }
    // This mirrors the config launcher for PNGs. The bitmap is taken and cleared first, and it is
    // written only when both a document and a bitmap exist.
    val savePngLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("image/png"),
    ) { doc ->
        val bitmap = saveQrBitmap
        saveQrBitmap = null
        if (doc != null && bitmap != null) {
            showSaveResult(context, writePng(context, doc, bitmap), R.string.qr_saved)
        }
    }

    // The keys match the remember keys of seconds, so each reset restarts the loop on the fresh
    // value. It ticks once a second and exits at 0. For example, 3 goes to 2, then 1, then 0, and
    // then the loop ends.
    LaunchedEffect(clockTarget, passSeconds) {
        while (seconds > 0) {
            delay(1_000)
            seconds = (seconds - 1).coerceAtLeast(0)
        }
    }
    // Video seconds tick down once per live stream while streams are live.
    val streamsLive = liveStreams.size
    // The local ingest countdown restarts from the caller's value whenever videoSeconds changes.
    var ingestSeconds by remember(videoSeconds) { mutableLongStateOf(videoSeconds) }
    // Each tick subtracts one second per live stream and is clamped at zero. For example, 100 s
    // with 3 streams reads 97, then 94, and so on. At 2 s left it drops to 0. With no streams the
    // loop does not run.
    LaunchedEffect(videoSeconds, streamsLive) {
        while (streamsLive > 0 && ingestSeconds > 0) {
            delay(1_000)
            ingestSeconds = (ingestSeconds - streamsLive).coerceAtLeast(0)
        }
    }
    // The time is unlimited only with no sessions, no pass time and no grace. In that case "∞"
    // replaces the countdown and the pass button is hidden.
    val unlimited = sessionCount == 0 && passSeconds <= 0 && !grace
    val timeLabel = if (unlimited) "∞" else formatDuration(seconds)

    // The Box stacks the QR overlays on top of the scrolling Screen content. The dialogs are
    // declared after the Box.
    Box(Modifier.fillMaxSize()) {
        Screen {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        team.name,
                        fontWeight = FontWeight.Bold,
                        fontSize = 22.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                    Text(displayName, color = TakNetColors.secondaryText, fontSize = 13.sp)
                }
                IconButton(onClick = onOpenSettings) { Text("⚙") }
            }

            (errorMessage ?: statusMessage)?.let { message ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(message, modifier = Modifier.weight(1f))
                    TextButton(onClick = onDismissBanner) { Text("✕") }
                }
            }

            Text(timeLabel, fontWeight = FontWeight.Bold, fontSize = 28.sp)
            if (!unlimited) {
                SecondaryButton(
                    stringResource(R.string.get_pass),
                    onClick = { onOpenStore(team.team_id) },
                )
            }
            // The label checks connecting before connected. The click handler only looks at
            // connected, so a tap while connecting and not yet connected still calls onConnect.
            PrimaryButton(
                stringResource(
                    when {
                        connecting -> R.string.connecting
                        connected -> R.string.disconnect
                        else -> R.string.connect
                    },
                ),
                onClick = if (connected) onDisconnect else onConnect,
            )

            // The team QR button appears only with an invite payload. The overlay below checks for
            // the payload again, because it can become null while scanOpen is still true.
            if (payload != null) {
                SecondaryButton(stringResource(R.string.show_team_qr), onClick = { scanOpen = true })
            }

            // The header shows the caller's memberLimit rather than members.size.
            Text(stringResource(R.string.members_count, memberLimit), fontWeight = FontWeight.Bold)
            members.forEach { member ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(member.callsign, modifier = Modifier.weight(1f))
                    // Tapping only marks the member. The kick happens in the confirmation dialog
                    // further down.
                    TextButton(onClick = { memberToKick = member }) {
                        Text(stringResource(R.string.remove))
                    }
                }
            }

            Text(stringResource(R.string.external_devices), fontWeight = FontWeight.Bold)
            // This shows devices used against deviceLimit. The add button below is not disabled
            // when the limit is reached.
            Text(
                "${devices.size}/$deviceLimit",
                color = TakNetColors.secondaryText,
                fontSize = 13.sp,
            )
            devices.forEach { device ->
                Column(modifier = Modifier.fillMaxWidth()) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(device.label, modifier = Modifier.weight(1f))
                        // This toggles expansion. Tapping the open row collapses it, and tapping
                        // another row moves the expansion there, so at most one device is
                        // expanded.
                        TextButton(
                            onClick = {
                                expandedDeviceId = if (expandedDeviceId == device.id) null else device.id
                            },
                        ) { Text("…") }
                    }
                    if (expandedDeviceId == device.id) {
                        // A config is only held for devices added in this session.
                        val config = externalDeviceConfigs[device.id]
                        // The QR and save buttons appear only when a non-blank config exists for
                        // this device id. Regenerate and remove are always offered.
                        if (!config.isNullOrBlank()) {
                            SecondaryButton(
                                stringResource(R.string.show_qr),
                                onClick = { qrDeviceId = device.id },
                            )
                            // The config must be stored before launching, because the launcher
                            // callback reads saveConfigText. The suggested file name is
                            // wireGuardName(label) plus ".conf".
                            SecondaryButton(
                                stringResource(R.string.save_config),
                                onClick = {
                                    saveConfigText = config
                                    saveConfigLauncher.launch("${wireGuardName(device.label)}.conf")
                                },
                            )
                        }
                        SecondaryButton(
                            stringResource(R.string.regenerate),
                            onClick = { onRegenerateDevice(device.id) },
                        )
                        SecondaryButton(
                            stringResource(R.string.remove),
                            onClick = { deviceToRemove = device },
                        )
                    }
                }
            }
            SecondaryButton(
                stringResource(R.string.add_external_device),
                onClick = { deviceDialogOpen = true },
            )

            SecondaryButton(
                stringResource(R.string.video_ingest),
                onClick = { showIngest = !showIngest },
            )
            if (showIngest) {
                // Each ingest entry is shown as a name over its URL, in the map's iteration order.
                videoIngest.forEach { (name, url) ->
                    Text(name, fontWeight = FontWeight.Bold)
                    Text(url, color = TakNetColors.secondaryText, fontSize = 13.sp)
                }
                // This shows the live stream count and the locally ticking remaining video time.
                Text(stringResource(R.string.live_streams_count, streamsLive))
                Text(formatDuration(ingestSeconds))
            }

            SecondaryButton(
                stringResource(R.string.end_room),
                onClick = { showEndRoom = true },
            )
            SecondaryButton(
                stringResource(R.string.sign_out),
                onClick = onSignOut,
            )
        }

        if (scanOpen && payload != null) {
            // The invite code is recomputed on every recomposition. Only the QR bitmap is
            // remembered per payload.
            val code = QrEncoder.inviteCode(payload)
            val qr = remember(payload) { QrEncoder.encodeInvite(payload).asImageBitmap() }
            QrOverlay(
                title = team.name,
                subtitle = stringResource(R.string.invite_teammates),
                bitmap = qr,
                caption = stringResource(R.string.team_qr),
                hint = stringResource(R.string.invite_hint),
                primaryLabel = stringResource(R.string.copy_invite_code),
                onCopy = { copyText(context, code) },
                onDone = { scanOpen = false },
                onShare = {
                    shareText(context, context.getString(R.string.share_invite_text, team.name, code))
                },
            )
        }

        // The device is looked up by id on every pass. If the device or its config disappears, the
        // overlay is simply not drawn.
        val qrDevice = devices.firstOrNull { it.id == qrDeviceId }
        val qrConfig = qrDevice?.let { externalDeviceConfigs[it.id] }
        if (qrDevice != null && !qrConfig.isNullOrBlank()) {
            // The Bitmap is remembered per config text and the ImageBitmap per Bitmap. The same
            // Bitmap is both displayed and saved.
            val deviceBitmap = remember(qrConfig) { QrEncoder.encodeText(qrConfig) }
            val deviceQr = remember(deviceBitmap) { deviceBitmap.asImageBitmap() }
            QrOverlay(
                title = qrDevice.label,
                subtitle = stringResource(R.string.external_device_qr),
                bitmap = deviceQr,
                caption = stringResource(R.string.external_device_qr),
                hint = stringResource(R.string.add_device_hint),
                primaryLabel = stringResource(R.string.save_qr_to_gallery),
                onCopy = {
                    val fileName = wireGuardName(qrDevice.label)
                    if (canSaveToGallery) {
                        showSaveResult(
                            context,
                            saveToGallery(context, deviceBitmap, fileName),
                            R.string.qr_saved_to_gallery,
                        )
                    } else {
                        saveQrBitmap = deviceBitmap
                        savePngLauncher.launch("$fileName.png")
                    }
                },
                onDone = { qrDeviceId = null },
            )
        }
    }

    // Confirm passes the label as typed (possibly empty, at most 32 characters), then clears it
    // and closes the dialog.
    if (deviceDialogOpen) {
        AlertDialog(
            onDismissRequest = { deviceDialogOpen = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        onAddDevice(deviceLabel)
                        deviceLabel = ""
                        deviceDialogOpen = false
                    },
                ) { Text(stringResource(R.string.add)) }
            },
            dismissButton = {
                TextButton(onClick = { deviceDialogOpen = false }) {
                    Text(stringResource(R.string.cancel))
                }
            },
            title = { Text(stringResource(R.string.add_external_device)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(
                        stringResource(R.string.add_device_hint),
                        color = TakNetColors.secondaryText,
                        fontSize = 14.sp,
                    )
                    FormField(
                        deviceLabel,
                        { deviceLabel = it.take(32) },
                        stringResource(R.string.device_label),
                    )
                }
            },
            containerColor = TakNetColors.surface,
        )
    }

    // The dialog stays up while memberToKick is non-null. Only onDismiss resets it here; onConfirm
    // just forwards the member id.
    memberToKick?.let { member ->
        ConfirmDialog(
            title = stringResource(R.string.kick_member),
            body = stringResource(R.string.confirm_kick, member.callsign),
            confirm = stringResource(R.string.remove),
            onConfirm = { onKick(member.id) },
            onDismiss = { memberToKick = null },
        )
    }

    // This uses the same pattern as the kick dialog, keyed on the pending device. The device id
    // goes to onRemoveDevice.
    deviceToRemove?.let { device ->
        ConfirmDialog(
            title = stringResource(R.string.remove_device),
            body = stringResource(R.string.confirm_remove_device, device.label),
            confirm = stringResource(R.string.remove),
            onConfirm = { onRemoveDevice(device.id) },
            onDismiss = { deviceToRemove = null },
        )
    }

    // Ending the room calls the caller's onEndRoom directly. Only dismissing resets showEndRoom.
    if (showEndRoom) {
        ConfirmDialog(
            title = stringResource(R.string.end_room_confirm_title),
            body = stringResource(R.string.end_room_confirm_body),
            confirm = stringResource(R.string.end_room),
            onConfirm = onEndRoom,
            onDismiss = { showEndRoom = false },
        )
    }
}

/**
 * Full-screen overlay showing a QR code. The window is set to full brightness
 * while the overlay is shown and restored when it leaves.
 */
@Composable
private fun QrOverlay(
    title: String,
    subtitle: String,
    bitmap: ImageBitmap,
    caption: String,
    hint: String,
    primaryLabel: String,
    onCopy: () -> Unit,
    onDone: () -> Unit,
    onShare: (() -> Unit)? = null,
) {
    // Back closes the overlay through onDone instead of leaving the dashboard.
    BackHandler(onBack = onDone)

    val activity = LocalActivity.current
    val window = activity?.window
    // This effect is keyed on the window. It raises brightness when entering and restores it on
    // dispose, including when the overlay leaves composition because its condition turns false.
    DisposableEffect(window) {
        // The previous brightness is read before it is changed, so dispose can put it back.
        val saved = window?.attributes?.screenBrightness
        if (window != null) {
            val attributes = window.attributes
            attributes.screenBrightness = 1f
            // The attributes object is assigned back to the window. Mutating the copy alone does
            // not apply the change.
            window.attributes = attributes
        }
        onDispose {
            if (window != null) {
                val attributes = window.attributes
                // If the earlier value could not be read, brightness falls back to no override,
                // which returns control to the system setting.
                attributes.screenBrightness = saved ?: WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                window.attributes = attributes
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(TakNetColors.background)
            // Swallow all taps so nothing beneath the overlay is interactive.
            .pointerInput(Unit) { awaitEachGesture { } }
            .safeDrawingPadding()
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                Text(
                    title,
                    fontWeight = FontWeight.Bold,
                    fontSize = 22.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                Text(
                    subtitle,
                    color = TakNetColors.secondaryText,
                    fontSize = 13.sp,
                )
            }
            IconButton(onClick = onDone) { Text("✕") }
        }

        // The code sits on a white, square, padded box, so it keeps a light margin and contrast on
        // any theme background.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                .clip(RoundedCornerShape(10.dp))
                .background(Color.White)
                .padding(16.dp),
            contentAlignment = Alignment.Center,
        ) {
            Image(
                bitmap = bitmap,
                contentDescription = caption,
                modifier = Modifier.fillMaxSize(),
            )
        }
        Text(
            hint,
            color = TakNetColors.secondaryText,
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The first action button runs onCopy under the given label. For device QRs that
            // action saves the image instead of copying.
            SecondaryButton(primaryLabel, onClick = onCopy, modifier = Modifier.weight(1f))
            // The share button appears only when onShare is supplied. The device overlay leaves it
            // null.
            if (onShare != null) {
                SecondaryButton(
                    stringResource(R.string.share),
                    onClick = onShare,
                    modifier = Modifier.weight(1f),
                )
            }
        }
        PrimaryButton(stringResource(R.string.done), onClick = onDone)
    }
}

/**
 * This parses an ISO-8601 instant and returns the whole seconds until it, clamped at 0 for past
 * times. Any parse failure also gives 0. For example, 119.6 s ahead yields 119.
 */
private fun remainingSeconds(target: String): Long = try {
    Duration.between(Instant.now(), Instant.parse(target)).seconds.coerceAtLeast(0)
} catch (_: Throwable) {
    0L
}
