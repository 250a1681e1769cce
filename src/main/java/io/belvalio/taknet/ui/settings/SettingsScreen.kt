/*
 * Draws a stateless settings screen: the current language, currency and password status come in as
 * parameters, and each change goes out only through a callback. The caller owns the state and must
 * pass new values back before a picker moves. Back press and the header's close both end in
 * onClose.
 */
package io.belvalio.taknet.ui.settings

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.belvalio.taknet.R
import io.belvalio.taknet.ui.TakNetColors
import io.belvalio.taknet.ui.components.AboutRow
import io.belvalio.taknet.ui.components.PasswordChangeRow
import io.belvalio.taknet.ui.components.RowGroup
import io.belvalio.taknet.ui.components.Screen
import io.belvalio.taknet.ui.components.ScreenHeader
import io.belvalio.taknet.ui.components.SectionLabel
import io.belvalio.taknet.ui.components.Segmented

// Settings: language + currency pickers, change-password row
// (only when a password is set), about row.

private val LANGUAGE_MODES = listOf("system", "en", "th")

/**
 * Both code lists are matched to their label lists by position, so reordering one without the
 * other would tie labels to the wrong codes.
 */
private val CURRENCIES = listOf("THB", "USD")

@Composable
fun SettingsScreen(
    languageMode: String,
    currency: String,
    hasPassword: Boolean,
    onLanguageMode: (String) -> Unit,
    onCurrency: (String) -> Unit,
    onChangePassword: () -> Unit,
    onClose: () -> Unit,
) {
    // While this screen is composed, BackHandler takes the system back press, so it does not reach
    // the previous handler.
    BackHandler(onBack = onClose)
    Screen {
        ScreenHeader(stringResource(R.string.settings), onClose)
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            SectionLabel(stringResource(R.string.language))
            // An unknown languageMode such as "fr" gives indexOf -1, which is raised to 0, so
            // System shows as selected. Tapping System then still sends "system", because takeIf
            // only drops a pick equal to the current mode.
            Segmented(
                options = listOf(
                    stringResource(R.string.language_system),
                    stringResource(R.string.language_english),
                    stringResource(R.string.language_thai),
                ),
                selected = LANGUAGE_MODES.indexOf(languageMode).coerceAtLeast(0),
                onSelect = { LANGUAGE_MODES[it].takeIf { mode -> mode != languageMode }?.let(onLanguageMode) },
            )
            Text(
                stringResource(R.string.language_hint),
                color = TakNetColors.secondaryText,
                fontSize = 13.sp,
            )
        }
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            SectionLabel(stringResource(R.string.display_currency))
            // This picker maps codes the same way as the language picker, so a tap on the currency
            // already selected sends nothing.
            Segmented(
                options = listOf(
                    stringResource(R.string.currency_thb),
                    stringResource(R.string.currency_usd),
                ),
                selected = CURRENCIES.indexOf(currency).coerceAtLeast(0),
                onSelect = { CURRENCIES[it].takeIf { value -> value != currency }?.let(onCurrency) },
            )
            Text(
                stringResource(R.string.display_currency_hint),
                color = TakNetColors.secondaryText,
                fontSize = 13.sp,
            )
        }
        SectionLabel(stringResource(R.string.account))
        RowGroup {
            if (hasPassword) PasswordChangeRow(onChangePassword)
            AboutRow()
        }
    }
}
