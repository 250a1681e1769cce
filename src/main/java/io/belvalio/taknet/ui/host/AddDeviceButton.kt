/*
 * Builds the confirm action from state shared with the surrounding dialog: the label state both
 * gates the button and is reset by it, and the dialog flag is lowered only after the callback has
 * run.
 */
package io.belvalio.taknet.ui.host

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import io.belvalio.taknet.R

/** Confirm button of the add-device dialog: passes the trimmed label on, clears it, then closes the dialog. */
internal class AddDeviceButton(
    private val onAddDevice: (String) -> Unit,
    private val deviceLabel: MutableState<String>,
    private val deviceDialog: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // Enabled only while the label has a non-whitespace character, so "   " never reaches
        // onAddDevice.
        TextButton(
            onClick = {
                onAddDevice(deviceLabel.value.trim())
                deviceLabel.value = ""
                deviceDialog.value = false
            },
            enabled = deviceLabel.value.isNotBlank(),
            content = { Text(stringResource(R.string.pair_a_drone)) })
    }
}
