/*
 * Shared building blocks for the settings and tunnel screens: Compose rows and dialogs, plus plain
 * helpers that call Android system services. ConnectionBlock keeps a local pending flag from the
 * user's connect tap until the connected value next changes, and shows a spinner meanwhile.
 * AccountRows sends sign-out through ConfirmDialog first. The formatting functions turn second
 * counts into localized strings. writePng writes bytes to a content URI, and saveToGallery wraps
 * it in the MediaStore insert, publish and cleanup sequence, which is only meant to run when
 * canSaveToGallery is true.
 */
package io.belvalio.taknet.ui.components

import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.belvalio.taknet.R
import io.belvalio.taknet.ui.TakNetColors
import kotlinx.coroutines.delay
import kotlin.ranges.coerceAtLeast
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.automirrored.outlined.Logout
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Settings

/** Lien « À propos » de l'écran paramètres : site officiel du projet. */
const val ABOUT_URL = "https://about.example"

/** Délai de repli de l'affichage « Connexion… » quand le tunnel met du temps à monter. */
private const val CONNECT_PENDING_MS = 15_000L

/**
 * Bloc « Tunnel VPN ».
 * L'*intention* de connexion vit ICI : le toggle bascule localement l'affichage en
 * « Connexion VPN » jusqu'à ce que l'état du tunnel change (ou jusqu'au délai de repli).
 */
@Composable
fun ConnectionBlock(
    teamName: String,
    connected: Boolean,
    assignedIp: String,
    /** Désactive la bascule de la ligne. */
    disabled: Boolean,
    onConnect: () -> Unit,
    onDisconnect: () -> Unit,
) {
    // Intention de connexion : levée à chaque changement de l'état du tunnel, ou par
    // le délai de repli si le tunnel ne réagit jamais.
    var pending by remember { mutableStateOf(false) }
    // Keyed on connected, so this also runs on first composition; after that it clears the intent
    // on any flip of the tunnel state, whether up or down.
    LaunchedEffect(connected) { pending = false }
    // Keyed on pending: when pending returns to false before the delay ends, this effect restarts
    // and the waiting coroutine is cancelled, so a stale timer never clears a newer intent.
    LaunchedEffect(pending) {
        if (pending) {
            // If the tunnel never reports connected, for example because the connect attempt
            // failed without changing state, the spinner stays for the full 15 seconds and then
            // the row falls back to the inactive label.
            delay(CONNECT_PENDING_MS)
            pending = false
        }
    }
    // « Connexion… » tant qu'on attend la montée du tunnel.
    val connecting = pending && !connected
    // L'IP assignée complète le sous-titre une fois le tunnel monté.
    val statusText = when {
        // The first matching branch wins, so a connected tunnel with an empty or blank IP falls
        // through to the plain active label instead of showing an empty address.
        connected && assignedIp.isNotBlank() -> stringResource(R.string.vpn_active_ip, assignedIp)
        connected -> stringResource(R.string.vpn_active)
        // This branch is reachable only while not connected, because connecting already requires
        // !connected.
        connecting -> stringResource(R.string.vpn_connecting)
        else -> stringResource(R.string.vpn_inactive)
    }
    // clip comes before background so the surface colour is drawn inside the rounded 6 dp corners;
    // reversing the two would paint square corners.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(6.dp))
            .background(TakNetColors.surface),
    ) {
        // Toute la ligne (titre + statut + toggle) est tappable, switch accessible via
        // `toggleable` — convention des réglages Android (Wi-Fi, Bluetooth).
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .toggleable(
                    value = connected,
                    role = Role.Switch,
                    enabled = !connecting && !disabled,
                    onValueChange = { wantOn ->
                        if (wantOn) {
                            // Only the connect direction sets the intent; a disconnect shows no
                            // spinner and relies on the connected value changing.
                            pending = true
                            // pending is set before onConnect so that the spinner and the disabled
                            // toggle already apply if the callback changes state synchronously.
                            onConnect()
                        } else {
                            // toggleable passes the negation of value, so wantOn is false only
                            // when connected was true.
                            onDisconnect()
                        }
                    },
                )
                .padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // weight(1f) gives the text column all width left over by the trailing control, which
            // is what lets long team names and status lines ellipsize instead of pushing the
            // switch off screen.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(
                    text = teamName,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // StatusDot receives both flags so it can tell the connecting state apart from a
                // plain inactive one.
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    StatusDot(active = connected, connecting = connecting)
                    // The monospace font is used only when connected, the only case where the line
                    // can hold an IP address.
                    Text(
                        text = statusText,
                        fontSize = 13.sp,
                        fontFamily = if (connected) FontFamily.Monospace else FontFamily.Default,
                        color = if (connected) TakNetColors.emerald else TakNetColors.secondaryText,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            // While connecting the spinner replaces the switch, and the row is disabled through
            // enabled = !connecting, so a second connect tap cannot be sent.
            if (connecting) {
                CircularProgressIndicator(
                    modifier = Modifier.size(24.dp),
                    strokeWidth = 2.dp,
                    color = TakNetColors.amber,
                )
            } else {
                // Switch sans action propre : la ligne parente porte la bascule.
                Switch(
                    checked = connected,
                    onCheckedChange = null,
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = TakNetColors.background,
                        checkedTrackColor = TakNetColors.emerald,
                        checkedBorderColor = TakNetColors.emerald,
                        uncheckedThumbColor = TakNetColors.secondaryText,
                        uncheckedTrackColor = TakNetColors.background,
                        uncheckedBorderColor = TakNetColors.border,
                    ),
                )
            }
        }
        // Separates the toggle row from the hint text below.
        Hairline()
        // Pied : aide contextuelle selon l'état du tunnel.
        Text(
            text = stringResource(if (connected) R.string.tunnel_hint_on else R.string.tunnel_hint_off),
            fontSize = 14.sp,
            color = TakNetColors.secondaryText,
            modifier = Modifier.padding(16.dp),
        )
    }
}

/** Ligne « Réglages ». */
@Composable
fun SettingsRow(onClick: () -> Unit) {
    // The icons carry contentDescription = null because the label text already names the row for
    // accessibility.
    ListRow(
        label = stringResource(R.string.settings),
        detail = stringResource(R.string.settings_detail),
        leading = { Icon(Icons.Filled.Settings, contentDescription = null) },
        trailing = { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null) },
        onClick = onClick,
    )
}

/**
 * Ligne « À propos TakNet » de l'écran paramètres : ouvre le site officiel dans le
 * navigateur par défaut.
 */
@Composable
fun AboutRow() {
    val context = LocalContext.current
    // The context is read during composition and captured by the click lambda, since LocalContext
    // cannot be read inside onClick.
    ListRow(
        label = stringResource(R.string.about_title),
        detail = stringResource(R.string.about_detail),
        leading = { Icon(Icons.Filled.Info, contentDescription = null) },
        trailing = { Icon(Icons.AutoMirrored.Filled.ArrowForward, contentDescription = null) },
        onClick = { openUrl(context, ABOUT_URL) },
    )
}

/** Ligne « Changer le mot de passe ». */
@Composable
fun PasswordChangeRow(onClick: () -> Unit) {
    ListRow(
        label = stringResource(R.string.change_password),
        detail = stringResource(R.string.change_password_detail),
        leading = { Icon(Icons.Filled.Lock, contentDescription = null) },
        trailing = { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null) },
        onClick = onClick,
    )
}

/**
 * Ligne « Déconnexion » avec le nom affiché en sous-titre. Une confirmation
 * s'intercale AVANT [onSignOut] ; son texte dépend de [hasHomeMemberships].
 */
@Composable
fun AccountRows(
    displayName: String,
    hasHomeMemberships: Boolean,
    onSignOut: () -> Unit,
) {
    // rememberSaveable keeps the dialog open across configuration changes such as rotation, where
    // remember would lose it.
    var confirm by rememberSaveable { mutableStateOf(false) }
    ListRow(
        label = stringResource(R.string.sign_out),
        detail = displayName,
        leading = { Icon(Icons.AutoMirrored.Filled.ExitToApp, contentDescription = null) },
        onClick = { confirm = true },
    )
    // onDismiss both closes the dialog on cancel and resets it after confirmation, because
    // ConfirmDialog calls onDismiss after onConfirm.
    if (confirm) {
        ConfirmDialog(
            title = stringResource(R.string.sign_out_confirm_title),
            body = stringResource(
                if (hasHomeMemberships) R.string.sign_out_confirm_body
                else R.string.sign_out_confirm_body_home,
            ),
            confirm = stringResource(R.string.sign_out),
            onConfirm = onSignOut,
            onDismiss = { confirm = false },
        )
    }
}

/**
 * Ouvre une URL externe dans le navigateur par défaut. Silencieux sans application
 * capable d'ouvrir l'URL : jamais de crash.
 */
fun openUrl(context: Context, url: String) {
    // runCatching swallows every exception thrown here, including the one raised when no activity
    // handles the URL, and the result is discarded, so the user gets no feedback.
    runCatching {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}

/** Dialogue de confirmation standard de l'app. Le bouton de confirmation
 *  (`confirm`) passe en rouge ; aucune couleur en dur. */
@Composable
fun ConfirmDialog(
    title: String,
    body: String,
    confirm: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Dismissing by tapping outside or pressing back goes through onDismissRequest, the same path
    // as the cancel button.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { Text(body, color = TakNetColors.secondaryText) },
        confirmButton = {
            TextButton(
                onClick = {
                    onConfirm()
                    onDismiss()
                },
            ) {
                Text(
                    text = confirm,
                    color = TakNetColors.danger,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(stringResource(R.string.cancel))
            }
        },
        containerColor = TakNetColors.surface,
    )
}

/** Durée lisible (jours, heures, minutes) à partir d'une durée en secondes. */
@Composable
fun formatDuration(seconds: Long): String {
    // Negative inputs are clamped to zero, so they format as zero hours and zero minutes. Example:
    // 90061 gives d = 1, h = 3661 / 3600 = 1, m = 61 / 60 = 1; 3599 gives d = 0, h = 0, m = 59.
    val total = seconds.coerceAtLeast(0)
    val d = (total / 86_400).toInt()
    val h = ((total % 86_400) / 3_600).toInt()
    val m = ((total % 3_600) / 60).toInt()
    // The days format is chosen only from one full day onward; below that the hours format is used
    // even when h is 0.
    return if (d > 0) {
        stringResource(R.string.duration_days_hours_minutes, d, h, m)
    } else {
        stringResource(R.string.duration_hours_minutes, h, m)
    }
}

/**
 * Durée lisible d'une vidéo, exprimée en minutes : minute entière sans secondes,
 * juste le libellé des minutes ; sinon minutes et secondes.
 */
@Composable
fun formatVideoTime(seconds: Long): String {
    // Example: 125 gives m = 2, s = 5 and the minutes-and-seconds string; 120 gives s = 0 and the
    // minutes-only string; 0 gives the minutes-only string with m = 0.
    val total = seconds.coerceAtLeast(0)
    val m = (total / 60).toInt()
    val s = (total % 60).toInt()
    return if (s == 0) {
        stringResource(R.string.video_minutes_count, m)
    } else {
        stringResource(R.string.video_minutes_seconds, m, s)
    }
}

/** Copie dans le presse-papiers + accusé via un `Toast` système. */
fun copyText(context: Context, value: String) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // "TakNet" is the clip's user-visible label, not part of the copied content.
    clipboard.setPrimaryClip(ClipData.newPlainText("TakNet", value))
    Toast.makeText(context, R.string.copied, Toast.LENGTH_SHORT).show()
}

/** Ouvre la feuille système de partage pour un texte. */
fun shareText(context: Context, value: String) {
    // value is sent as plain text in EXTRA_TEXT; the receiving app decides how to use it.
    val send = Intent(Intent.ACTION_SEND)
        .setType("text/plain")
        .putExtra(Intent.EXTRA_TEXT, value)
    // A null title still shows the system chooser, so the user picks the target app each time.
    context.startActivity(Intent.createChooser(send, null))
}

/**
 * Nom de tunnel proposé au système : seuls `a-z A-Z 0-9 _ = + . -` sont autorisés, 15
 * caractères maximum. Les autres caractères sont substitués par `_` ; un nom vide
 * devient « taknet ».
 */
internal fun wireGuardName(label: String): String =
    label.replace(Regex("[^A-Za-z0-9_=+.-]"), "_").take(15).ifBlank { "taknet" }

/**
 * Écrit [text] dans l'URI [uri]. Renvoie `false` si l'écriture échoue : l'appelant
 * l'annonce à l'utilisateur.
 */
internal fun writeText(context: Context, uri: Uri, text: String): Boolean = runCatching {
    // Mode "wt" opens for writing and truncates, so an existing file is fully replaced. A null
    // stream fails the !! and the exception is caught by runCatching, which yields false.
    context.contentResolver.openOutputStream(uri, "wt")!!.use { os ->
        os.write(text.toByteArray(Charsets.UTF_8))
    }
}.isSuccess

/**
 * Écrit le bitmap en PNG dans l'URI [uri] (pendant de [writeText]). Renvoie `false`
 * si l'écriture échoue ; l'appelant l'annonce à l'utilisateur.
 */
internal fun writePng(context: Context, uri: Uri, bitmap: Bitmap): Boolean = runCatching {
    // bitmap.compress returns false on failure without throwing; check turns that into an
    // exception so runCatching reports false. The quality value 100 has no effect on PNG, which is
    // lossless.
    context.contentResolver.openOutputStream(uri, "wt")!!.use { os ->
        check(bitmap.compress(Bitmap.CompressFormat.PNG, 100, os))
    }
}.isSuccess

/**
 * Galerie des Médias (Pictures/TakNet) : MediaStore exige l'entrée, son
 * écriture, puis le basculement `is_pending=0`, et un échec en route laisse
 * une entrée orpheline (supprimée ici). `false` si l'insertion, l'écriture ou
 * la mise à jour échoue ; les exceptions de `insert` sont captées en `false`.
 */
internal fun saveToGallery(context: Context, bitmap: Bitmap, name: String): Boolean {
    // Nothing here checks the API level; RELATIVE_PATH and IS_PENDING need API 29, so callers gate
    // on canSaveToGallery.
    val resolver = context.contentResolver
    val values = ContentValues().apply {
        put(MediaStore.Images.Media.DISPLAY_NAME, "$name.png")
        put(MediaStore.Images.Media.MIME_TYPE, "image/png")
        put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/TakNet")
        // IS_PENDING = 1 hides the entry from other apps until it is set back to 0 after the bytes
        // are written.
        put(MediaStore.Images.Media.IS_PENDING, 1)
    }
    // A null URI from insert and an exception from insert both lead to false, and no entry exists
    // yet to delete.
    val uri = runCatching {
        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
    }.getOrNull() ?: return false
    val ok = if (writePng(context, uri, bitmap)) {
        runCatching {
            val published = ContentValues().apply { put(MediaStore.Images.Media.IS_PENDING, 0) }
            // The entry counts as published only if at least one row was updated; zero rows or an
            // exception both make ok false.
            resolver.update(uri, published, null, null) > 0
        }.getOrDefault(false)
    } else {
        false
    }
    // Removes the pending entry left by a failed write or publish; the delete is wrapped so a
    // cleanup failure cannot replace the false result with an exception.
    if (!ok) runCatching { resolver.delete(uri, null, null) }
    return ok
}

/** La galerie des Médias EXIGE l'API 29 ; en dessous, [saveToGallery] n'est pas disponible. */
internal val canSaveToGallery: Boolean
    get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

/** Annonce le résultat d'un enregistrement par un `Toast` système. */
internal fun showSaveResult(context: Context, saved: Boolean, success: Int) {
    // success is a string resource id chosen by the caller; a failed save always shows the shared
    // save_failed message.
    Toast.makeText(context, if (saved) success else R.string.save_failed, Toast.LENGTH_SHORT).show()
}

private val settingsIcon: @Composable () -> Unit = {
    IconTile(icon = Icons.Outlined.Settings)
}

private val settingsChevron: @Composable () -> Unit = {
    Chevron()
}

private val aboutIcon: @Composable () -> Unit = {
    IconTile(icon = Icons.Outlined.Info)
}

private val aboutChevron: @Composable () -> Unit = {
    Chevron()
}

private val passwordIcon: @Composable () -> Unit = {
    IconTile(icon = Icons.Outlined.Lock)
}

private val passwordChevron: @Composable () -> Unit = {
    Chevron()
}

private val signOutIcon: @Composable () -> Unit = {
    IconTile(icon = Icons.AutoMirrored.Outlined.Logout)
}

/**
 * The RowScope receiver lets this lambda go where row content is expected; maxLines 1 with
 * ellipsis truncates a long translated cancel string instead of wrapping it.
 */
private val cancelLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.cancel),
        color = TakNetColors.primaryText,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}
