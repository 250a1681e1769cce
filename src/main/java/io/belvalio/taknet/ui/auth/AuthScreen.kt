/*
 * Renders a sign-in and account-creation form and hands every user action to the caller through
 * callbacks, so it performs no authentication itself. The caller supplies the loading and error
 * state. The form keeps its own field values and its current mode in composable state, with the
 * email, callsign and mode kept by rememberSaveable. The submit button is enabled only when the
 * required fields are filled, and in create mode only when isValidPassword accepts the password
 * and a callsign is present. The forgot-password link and Google sign-in appear only in sign-in
 * mode.
 */
package io.belvalio.taknet.ui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.belvalio.taknet.R
import io.belvalio.taknet.ui.TakNetColors
import io.belvalio.taknet.ui.components.Banner
import io.belvalio.taknet.ui.components.FormField
import io.belvalio.taknet.ui.components.Hairline
import io.belvalio.taknet.ui.components.PrimaryButton
import io.belvalio.taknet.ui.components.Screen
import io.belvalio.taknet.ui.components.SecondaryButton
import io.belvalio.taknet.ui.components.TextAction

@Composable
fun AuthScreen(
    loading: Boolean,
    error: String?,
    onSubmit: (email: String, password: String, callsign: String, createAccount: Boolean) -> Unit,
    onGoogleSignIn: () -> Unit,
    onForgotPassword: (email: String) -> Unit,
    onOpenSettings: () -> Unit
) {
    // This flag picks between the two layouts and drives the labels, which fields are shown and
    // how the form is validated.
    var createAccount by rememberSaveable { mutableStateOf(false) }
    var email by rememberSaveable { mutableStateOf("") }
    // The password is deliberately not saved across process death.
    var password by remember { mutableStateOf("") }
    var callsign by rememberSaveable { mutableStateOf("") }
    // In sign-in mode this is forced to true, so isValidPassword only gates account creation. For
    // example, an existing password that fails those rules can still be submitted to sign in.
    val passwordValid = !createAccount || isValidPassword(password)

    Screen {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // The 48dp minimum height keeps the settings link a usable touch target even though
            // its text is small.
            TextAction(
                text = stringResource(R.string.settings),
                onClick = onOpenSettings,
                modifier = Modifier.heightIn(min = 48.dp),
                color = TakNetColors.primaryText
            )
        }

        Spacer(Modifier.height(32.dp))
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(
                "3RD ECHELON",
                color = TakNetColors.amber,
                fontSize = 11.sp,
                fontFamily = FontFamily.Monospace,
                letterSpacing = 2.sp
            )
            Text(
                text = stringResource(R.string.app_name),
                color = TakNetColors.primaryText,
                fontSize = 34.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                stringResource(R.string.auth_tagline),
                color = TakNetColors.secondaryText,
                fontSize = 15.sp
            )
        }

        Spacer(Modifier.height(8.dp))
        Text(
            text = stringResource(if (createAccount) R.string.create_account else R.string.sign_in),
            color = TakNetColors.primaryText,
            fontSize = 18.sp,
            fontWeight = FontWeight.SemiBold
        )

        // The banner shows the caller's error string as given, because this screen keeps no error
        // state of its own.
        Banner(error, null)

        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // The callsign field is shown only in create mode. Its value stays in state after
            // switching back to sign-in, and the caller receives the createAccount flag alongside
            // it on submit.
            if (createAccount) {
                FormField(
                    value = callsign,
                    onValueChange = { callsign = it.take(32) },
                    label = stringResource(R.string.display_name),
                    helper = stringResource(R.string.callsign_hint)
                )
            }
            FormField(
                value = email,
                onValueChange = { email = it.trim() },
                label = stringResource(R.string.email),
                keyboardType = KeyboardType.Email,
            )
            FormField(
                value = password,
                onValueChange = { password = it },
                label = stringResource(R.string.password),
                visualTransformation = PasswordVisualTransformation(),
                keyboardType = KeyboardType.Password,
                helper = if (createAccount) stringResource(R.string.password_hint) else null
            )
        }

        // The button is enabled only when email and password are non-blank. In create mode it also
        // needs a valid password and a non-blank callsign, so it stays disabled if the callsign is
        // blank. In sign-in mode the callsign is ignored.
        PrimaryButton(
            text = stringResource(if (createAccount) R.string.create_account else R.string.sign_in),
            onClick = { onSubmit(email.trim(), password, callsign.trim(), createAccount) },
            enabled = email.isNotBlank() && password.isNotBlank() &&
                passwordValid && (!createAccount || callsign.isNotBlank()),
            loading = loading
        )

        if (!createAccount) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                TextAction(
                    text = stringResource(R.string.forgot_password),
                    onClick = { onForgotPassword(email.trim()) },
                    enabled = !loading
                )
            }

            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Hairline(Modifier.weight(1f))
                Text(
                    stringResource(R.string.or),
                    color = TakNetColors.secondaryText,
                    fontSize = 12.sp
                )
                Hairline(Modifier.weight(1f))
            }

            SecondaryButton(
               text = stringResource(R.string.google_sign_in),
               onClick = onGoogleSignIn,
               enabled = !loading
            )
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(
                    if (createAccount) R.string.have_account else R.string.no_account
                ),
                color = TakNetColors.secondaryText,
                fontSize = 14.sp
            )
            TextAction(
                text = stringResource(
                    if (createAccount) R.string.sign_in else R.string.create_account
                ),
                onClick = { createAccount = !createAccount },
                enabled = !loading
            )
        }
    }
}
