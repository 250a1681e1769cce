/*
 * Shows a dialog where the user picks a radio transport and passes it, with an address string, to
 * onConnect. Each transport button only calls onConnect. Only outside dismissal and the cancel
 * button call onDismiss, so the caller must close the dialog after a connect.
 */
package io.belvalio.taknet.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.belvalio.taknet.R
import io.belvalio.taknet.ui.components.FormField
import io.belvalio.taknet.ui.components.SecondaryButton

@Composable
fun MeshSyncDialog(
    onDismiss: () -> Unit,
    onConnect: (RadioTransportChoice, String) -> Unit,
) {
    // Both fields are remembered across recompositions and kept apart, so each typed value
    // survives while the other is edited; both start empty.
    var wifiHost by remember { mutableStateOf("") }
    var bleAddress by remember { mutableStateOf("") }
    // The confirm slot holds the cancel action, so connecting happens only through the transport
    // buttons in the text area.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) } },
        title = { Text(stringResource(R.string.mesh_sync_title)) },
        text =
            {
                Column(
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Every keystroke is upper-cased before storing, so typing "a" stores "A".
                    FormField(
                        bleAddress,
                        { v: String -> bleAddress = v.uppercase() },
                        stringResource(R.string.ble_address),
                    )
                    // BLE stays enabled with an empty address, in which case onConnect receives ""
                    // after trim.
                    SecondaryButton(
                        stringResource(R.string.transport_ble),
                        { onConnect(RadioTransportChoice.BLE, bleAddress.trim()) },
                    )
                    // USB needs no address and always passes an empty string.
                    SecondaryButton(
                        stringResource(R.string.transport_usb),
                        { onConnect(RadioTransportChoice.USB, "") },
                    )
                    FormField(
                        wifiHost,
                        { v: String -> wifiHost = v },
                        stringResource(R.string.wifi_address),
                    )
                    // Disabled while the host is blank, so a host of "  " keeps it off and WIFI is
                    // never sent with an empty host.
                    SecondaryButton(
                        stringResource(R.string.transport_wifi),
                        { onConnect(RadioTransportChoice.WIFI, wifiHost.trim()) },
                        enabled = wifiHost.isNotBlank(),
                    )
                }
            },
    )
}
