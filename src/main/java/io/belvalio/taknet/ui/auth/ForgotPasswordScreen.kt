/*
 * Runs a two-step password reset: first the user enters an e-mail, then a six-digit code and a new
 * password. The screen keeps all form state itself and passes the real work to the caller through
 * `onRequestCode` and `onReset`. `onRequestCode` gets an extra callback, and only calling it moves
 * the screen to step two and starts the resend cooldown. A `LaunchedEffect` keyed on the cooldown
 * deadline updates a seconds counter once per second. Back, from the system or the header, goes
 * from step two to step one and clears the code; from step one it closes the screen.
 */
package io.belvalio.taknet.ui.auth

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.belvalio.taknet.R
import io.belvalio.taknet.ui.TakNetColors
import io.belvalio.taknet.ui.components.Banner
import io.belvalio.taknet.ui.components.FormField
import io.belvalio.taknet.ui.components.PrimaryButton
import io.belvalio.taknet.ui.components.Screen
import io.belvalio.taknet.ui.components.ScreenHeader
import io.belvalio.taknet.ui.components.TextAction
import kotlinx.coroutines.delay

/**
 * Resend cooldown in milliseconds: after a send, the resend action shows 60 seconds and counts
 * down to zero.
 */
private const val RESEND_COOLDOWN_MS = 60_000L

/**
 * Mot de passe oublié, en deux étapes : saisie de l'e-mail, puis code + nouveau
 * mot de passe.
 */
@Composable
fun ForgotPasswordScreen(
    initialEmail: String,
    loading: Boolean,
    error: String?,
    onRequestCode: (email: String, onSent: () -> Unit) -> Unit,
    onReset: (email: String, code: String, newPassword: String) -> Unit,
    onClose: () -> Unit,
) {
    // `email`, `codeSent` and `code` use `rememberSaveable`, so they survive activity recreation.
    // `password` and `confirm` use plain `remember`, so they are empty again after recreation.
    var email by rememberSaveable { mutableStateOf(initialEmail) }
    var codeSent by rememberSaveable { mutableStateOf(false) }
    var code by rememberSaveable { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var confirm by remember { mutableStateOf("") }

    // Échéance (epoch ms) avant laquelle le code ne peut pas être renvoyé —
    // persistée pour survivre à une rotation, puis comptée à rebours.
    var resendAllowedAt by rememberSaveable { mutableLongStateOf(0L) }
    // Not saved, because the effect below works it out again from `resendAllowedAt` whenever it
    // starts.
    var secondsLeft by remember { mutableIntStateOf(0) }
    // Same logic as the header's `onBack`. Going back to step one keeps the e-mail so it can be
    // edited.
    BackHandler {
        if (codeSent) {
            codeSent = false
            code = ""
        } else {
            onClose()
        }
    }
    // Keyed on the deadline, so each new send restarts the loop. Rounding up means 59 001 ms left
    // shows 60, and 1 ms left shows 1, so 0 appears only once the cooldown has ended. With the
    // starting deadline of 0, `remaining` is negative and the loop ends at once.
    LaunchedEffect(resendAllowedAt) {
        while (true) {
            val remaining = resendAllowedAt - System.currentTimeMillis()
            secondsLeft = if (remaining > 0) ((remaining + 999) / 1000).toInt() else 0
            if (secondsLeft == 0) break
            delay(1_000)
        }
    }

    // Used by both the first "send code" button and the resend action. Nothing changes here until
    // `onRequestCode` calls the `onSent` lambda.
    val sendCode = {
        onRequestCode(email.trim()) {
            codeSent = true
            resendAllowedAt = System.currentTimeMillis() + RESEND_COOLDOWN_MS
        }
    }

    Screen {
        ScreenHeader(
            title = stringResource(R.string.forgot_title),
            onBack = { if (codeSent) { codeSent = false; code = "" } else onClose() },
        )
        // Shows the caller's error on both steps.
        Banner(error, null)

        if (!codeSent) {
            Text(
                text = stringResource(R.string.forgot_request_body),
                color = TakNetColors.secondaryText,
                fontSize = 15.sp,
            )
            FormField(
                value = email,
                onValueChange = { email = it.trim() },
                label = stringResource(R.string.email),
                keyboardType = KeyboardType.Email,
            )
            PrimaryButton(
                text = stringResource(R.string.forgot_send_code),
                enabled = email.contains('@'),
                loading = loading,
                onClick = sendCode,
            )
        } else {
            Text(
                text = stringResource(R.string.forgot_code_sent, email.trim()),
                color = TakNetColors.secondaryText,
                fontSize = 15.sp,
            )
            val passwordValid = isValidPassword(password)
            // A mismatch counts only once `confirm` has some text, so the warning does not show on
            // an empty field.
            val mismatch = confirm != "" && confirm != password
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                FormField(
                    value = code,
                    onValueChange = { code = it.filter { c -> c.isDigit() }.take(6) },
                    label = stringResource(R.string.reset_code),
                    keyboardType = KeyboardType.NumberPassword,
                    hint = stringResource(R.string.reset_code_hint),
                    monospace = true,
                )
                FormField(
                    value = password,
                    onValueChange = { password = it },
                    label = stringResource(R.string.new_password),
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardType = KeyboardType.Password,
                    hint = stringResource(
                        if (password.isEmpty() || passwordValid) R.string.password_hint
                        else R.string.error_password_rules,
                    ),
                )
                FormField(
                    value = confirm,
                    onValueChange = { confirm = it },
                    label = stringResource(R.string.confirm_password),
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardType = KeyboardType.Password,
                    hint = if (mismatch) stringResource(R.string.passwords_mismatch) else null,
                )
            }
            PrimaryButton(
                text = stringResource(R.string.reset_password_action),
                enabled = code.length == 6 && passwordValid && confirm == password,
                loading = loading,
                onClick = { onReset(email.trim(), code, password) },
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                TextAction(
                    text = stringResource(R.string.use_different_email),
                    onClick = { codeSent = false; code = "" },
                    color = TakNetColors.secondaryText,
                    enabled = !loading,
                )
                TextAction(
                    text = if (secondsLeft > 0)
                        stringResource(R.string.resend_code_in, secondsLeft)
                    else stringResource(R.string.resend_code),
                    onClick = sendCode,
                    enabled = !loading && secondsLeft == 0,
                )
            }
        }
    }
}
