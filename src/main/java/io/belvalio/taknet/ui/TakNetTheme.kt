/*
 * Supplies the app-wide Material 3 theme. TakNetTheme maps TakNetColors onto a dark color scheme
 * and overrides five text styles on top of the inherited typography. It then renders the given
 * content inside a full-screen Surface filled with the background color, so any composable under
 * it reads these colors and styles from MaterialTheme.
 */
package io.belvalio.taknet.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
fun TakNetTheme(content: @Composable () -> Unit) {
    // Roles not set here, such as tertiary or surfaceVariant, keep the darkColorScheme defaults.
    // Text on primary and secondary fills is drawn in the background color.
    val scheme =
        darkColorScheme(
            primary = TakNetColors.amber,
            onPrimary = TakNetColors.background,
            secondary = TakNetColors.emerald,
            onSecondary = TakNetColors.background,
            background = TakNetColors.background,
            onBackground = TakNetColors.primaryText,
            surface = TakNetColors.surface,
            onSurface = TakNetColors.primaryText,
            error = TakNetColors.danger,
            outline = TakNetColors.border,
        )

    // Starts from whatever typography the enclosing MaterialTheme provides and replaces only the
    // five named styles. labelLarge sets no color, so its text takes the ambient content color.
    val typography =
        MaterialTheme.typography.copy(
            headlineSmall =
                androidx.compose.ui.text.TextStyle(
                    color = TakNetColors.primaryText,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = FontFamily.SansSerif,
                ),
            titleLarge =
                androidx.compose.ui.text.TextStyle(
                    color = TakNetColors.primaryText,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = FontFamily.SansSerif,
                ),
            bodyLarge =
                androidx.compose.ui.text.TextStyle(
                    color = TakNetColors.primaryText,
                    fontSize = 16.sp,
                    fontFamily = FontFamily.SansSerif,
                ),
            bodyMedium =
                androidx.compose.ui.text.TextStyle(
                    color = TakNetColors.secondaryText,
                    fontSize = 14.sp,
                    fontFamily = FontFamily.SansSerif,
                ),
            labelLarge =
                androidx.compose.ui.text.TextStyle(
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = FontFamily.SansSerif,
                ),
        )

    // Surface derives its content color from its fill. TakNetColors.background matches
    // scheme.background, so text beneath it that sets no color uses onBackground, which is
    // primaryText.
    MaterialTheme(colorScheme = scheme, typography = typography, content = {
        Surface(modifier = Modifier.fillMaxSize(), color = TakNetColors.background) { content() }
    })
}
