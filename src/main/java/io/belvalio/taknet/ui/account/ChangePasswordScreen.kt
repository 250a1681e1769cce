/*
 * Shows a form for changing the password, keeping the current, new and confirmation entries in
 * local remembered state and re-deriving validity on every recomposition. The caller owns the
 * loading flag and error text and receives only the current and new passwords through onSubmit.
 * Both the system back press and the header close go to onClose.
 */
package io.belvalio.taknet.ui.account

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import io.belvalio.taknet.R
import io.belvalio.taknet.ui.auth.isValidPassword
import io.belvalio.taknet.ui.components.Banner
import io.belvalio.taknet.ui.components.FormField
import io.belvalio.taknet.ui.components.PrimaryButton
import io.belvalio.taknet.ui.components.Screen
import io.belvalio.taknet.ui.components.ScreenHeader

@Composable
fun ChangePasswordScreen(
  loading: Boolean,
  error: String?,
  onSubmit: (current: String, new: String) -> Unit,
  onClose: () -> Unit,
) {
  // System back is routed to onClose, so it leaves the screen the same way as the header's close
  // action.
  BackHandler(onBack = onClose)
  var currentPw by remember { mutableStateOf("") }
  var newPw by remember { mutableStateOf("") }
  var confirmPw by remember { mutableStateOf("") }
  val passwordsValid = isValidPassword(newPw)
  // A mismatch is flagged only once something is typed, so an empty confirmation shows no error;
  // "ab" against "abc" gives true.
  val mismatch = confirmPw.isNotEmpty() && confirmPw != newPw
  Screen {
    ScreenHeader(stringResource(R.string.change_password), onClose)
    Banner(error, null)
    Column(verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
      FormField(
        value = currentPw,
        onValueChange = { currentPw = it },
        label = stringResource(R.string.current_password),
        visualTransformation = PasswordVisualTransformation(),
        keyboardType = KeyboardType.Password,
      )
      // The rules error appears only for a non-empty new password that fails isValidPassword, and
      // the hint shows otherwise.
      FormField(
        value = newPw,
        onValueChange = { newPw = it },
        label = stringResource(R.string.new_password),
        visualTransformation = PasswordVisualTransformation(),
        keyboardType = KeyboardType.Password,
        supportingText =
          stringResource(
            if (newPw.isEmpty() || passwordsValid) R.string.password_hint
            else R.string.error_password_rules
          ),
      )
      FormField(
        value = confirmPw,
        onValueChange = { confirmPw = it },
        label = stringResource(R.string.confirm_password),
        visualTransformation = PasswordVisualTransformation(),
        keyboardType = KeyboardType.Password,
        supportingText =
          stringResource(
            if (mismatch) R.string.passwords_mismatch else R.string.change_password_detail
          ),
      )
    }
    PrimaryButton(
      text = stringResource(R.string.change_password),
      onClick = { onSubmit(currentPw, newPw) },
      enabled = currentPw.isNotEmpty() && passwordsValid && confirmPw == newPw,
      loading = loading,
    )
  }
}
