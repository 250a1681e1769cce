/*
 * Shows the VPN disclosure as a single panel, vertically centered, holding a title, body text and
 * two buttons. It keeps no state: accepting or declining only calls the caller's onAccept or
 * onDecline lambda.
 */
package io.belvalio.taknet.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.belvalio.taknet.R
import io.belvalio.taknet.ui.components.Panel
import io.belvalio.taknet.ui.components.PrimaryButton
import io.belvalio.taknet.ui.components.SecondaryButton

@Composable
fun VpnDisclosureScreen(onAccept: () -> Unit, onDecline: () -> Unit) {
    // safeDrawingPadding comes before the 24dp padding, so the margin is added inside the system
    // bar and cutout insets rather than overlapping them.
    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .safeDrawingPadding()
                .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start,
    ) {
        Panel {
            Text(stringResource(R.string.vpn_disclosure_title), style = MaterialTheme.typography.headlineSmall)
            Text(stringResource(R.string.vpn_disclosure_body), style = MaterialTheme.typography.bodyLarge)
            // Accept is the primary action, and decline sits below it as a secondary button.
            PrimaryButton(stringResource(R.string.accept_continue), onAccept)
            SecondaryButton(stringResource(R.string.decline), onDecline)
        }
    }
}
