/*
 * The app's shared controls and layout pieces, drawn in the TakNetColors palette: screen frame,
 * headers, banners, grouped rows, form fields, buttons, segmented picker and status dot.
 */
package io.belvalio.taknet.ui.components

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.belvalio.taknet.R
import io.belvalio.taknet.ui.TakNetColors

/** Scrolling screen frame on the app background. */
@Composable
fun Screen(content: @Composable ColumnScope.() -> Unit) {
    // Background is applied before verticalScroll so it fills the whole screen. Padding comes
    // after, so it scrolls along with the content. The 16 dp spacing separates every child.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(TakNetColors.background)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        content = content,
    )
}

/** Title row with a back arrow. */
@Composable
fun ScreenHeader(title: String, onBack: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        TextButton(onClick = onBack) {
            // The back arrow is a text glyph inside a TextButton, so the whole button area
            // responds to taps.
            Text("‹", color = TakNetColors.primaryText, fontSize = 26.sp, maxLines = 1)
        }
        Text(title, color = TakNetColors.primaryText, fontSize = 22.sp, fontWeight = FontWeight.SemiBold)
    }
}

/** The app's mark: a small emerald tile with the name beside it. */
@Composable
fun BrandMark() {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Box(Modifier.size(22.dp).background(TakNetColors.emerald, RoundedCornerShape(5.dp)))
        Text(stringResource(R.string.app_name), color = TakNetColors.primaryText, fontSize = 20.sp, fontWeight = FontWeight.Bold)
    }
}

/** Brand mark with a subtitle line, at the top of the room screens. */
@Composable
fun BrandTopBar(subtitle: String) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        BrandMark()
        Text(subtitle, color = TakNetColors.secondaryText, fontSize = 13.sp, fontFamily = FontFamily.Monospace)
    }
}

/** Error or notice banner; shows nothing when both texts are null. */
@Composable
fun Banner(title: String?, text: String?, onDismiss: (() -> Unit)? = null) {
    // When both texts are null the banner takes no space at all.
    if (title == null && text == null) return
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, if (title != null) TakNetColors.danger else TakNetColors.amber, RoundedCornerShape(6.dp))
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            title?.let { Text(it, color = TakNetColors.primaryText, fontWeight = FontWeight.SemiBold) }
            text?.let { Text(it, color = TakNetColors.secondaryText, fontSize = 14.sp) }
        }
        // The × button appears only when the caller supplies onDismiss.
        if (onDismiss != null) {
            TextButton(onClick = onDismiss) { Text("×", color = TakNetColors.secondaryText, fontSize = 18.sp) }
        }
    }
}

/** Bordered panel holding a column of content. */
@Composable
fun Panel(content: @Composable ColumnScope.() -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(TakNetColors.surface, RoundedCornerShape(8.dp))
            .border(1.dp, TakNetColors.border, RoundedCornerShape(8.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        content = content,
    )
}

/** Rounded surface that groups list rows. */
@Composable
fun RowGroup(content: @Composable ColumnScope.() -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(TakNetColors.surface, RoundedCornerShape(6.dp)),
        content = content,
    )
}

/** One-pixel divider line. */
@Composable
fun Hairline(modifier: Modifier = Modifier) {
    // The caller's modifier comes first, so extra padding or offsets apply before the full-width 1
    // dp line.
    Box(modifier.fillMaxWidth().height(1.dp).background(TakNetColors.border))
}

/** Upper-case section caption with an optional trailing slot. */
@Composable
fun SectionLabel(text: String, trailing: (@Composable () -> Unit)? = null) {
    Row(Modifier.fillMaxWidth().padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) lets the caption take the free width, pushing the trailing slot to the right
        // edge.
        Text(text.uppercase(), color = TakNetColors.secondaryText, fontSize = 12.sp, modifier = Modifier.weight(1f))
        trailing?.invoke()
    }
}

/** Row chevron. */
@Composable
fun Chevron() {
    // No content description: the chevron is decorative, and the row's title carries the meaning.
    Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, tint = TakNetColors.secondaryText)
}

/** Icon on a small bordered tile. */
@Composable
fun IconTile(icon: ImageVector) {
    Box(
        Modifier.size(36.dp).background(TakNetColors.background, RoundedCornerShape(8.dp)),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, contentDescription = null, tint = TakNetColors.primaryText)
    }
}

/** Green when active, amber while connecting, grey otherwise. */
@Composable
fun StatusDot(active: Boolean = false, connecting: Boolean = false, settled: Boolean = false) {
    // settled is drawn like active, and both win over connecting. For example, connecting = true
    // with active = true gives emerald.
    val color = when {
        active || settled -> TakNetColors.emerald
        connecting -> TakNetColors.amber
        else -> TakNetColors.secondaryText
    }
    Box(Modifier.size(8.dp).background(color, CircleShape))
}

/** List row: title, optional subtitle and supporting text, leading and trailing slots. */
@Composable
fun ListRow(
    title: String,
    subtitle: String? = null,
    supporting: String? = null,
    inset: Boolean = false,
    showDivider: Boolean = false,
    leading: (@Composable () -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
    onClick: (() -> Unit)? = null,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(start = if (inset) 32.dp else 16.dp, end = 16.dp, top = 12.dp, bottom = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        leading?.invoke()
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            // The title is kept to one line with an ellipsis. Subtitle and supporting lines are
            // not limited.
            Text(title, color = TakNetColors.primaryText, fontSize = 16.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The subtitle comes first, then supporting text, with each null skipped. With both
            // null only the title shows.
            for (line in listOfNotNull(subtitle, supporting)) {
                Text(line, color = TakNetColors.secondaryText, fontSize = 13.sp)
            }
        }
        trailing?.invoke()
    }
    // The divider is drawn below the row, outside its clickable area.
    if (showDivider) Hairline()
}

/** The label/detail form of [ListRow]. */
@Composable
fun ListRow(
    label: String,
    detail: String?,
    leading: (@Composable () -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
    onClick: (() -> Unit)? = null,
) = ListRow(title = label, subtitle = detail, leading = leading, trailing = trailing, onClick = onClick)

/** Row of labelled values; the metric at index [warned] is drawn in amber. */
@Composable
fun MetricStrip(metrics: List<Pair<String, String>>, warned: Int = -1) {
    Row(Modifier.fillMaxWidth().background(TakNetColors.surface, RoundedCornerShape(6.dp)).padding(12.dp)) {
        // Each metric gets an equal-weight column. The default warned value of -1 matches no
        // index, so nothing is amber.
        metrics.forEachIndexed { index, (label, value) ->
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(label.uppercase(), color = TakNetColors.secondaryText, fontSize = 11.sp)
                Text(value, color = if (index == warned) TakNetColors.amber else TakNetColors.primaryText, fontSize = 15.sp)
            }
        }
    }
}

/** Labelled text field with an optional helper line. */
@Composable
fun FormField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    helper: String? = null,
    hint: String? = null,
    keyboardType: KeyboardType = KeyboardType.Text,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    monospace: Boolean = false,
    supportingText: String? = null,
    placeholder: String? = null,
) {
    // Only one helper line is shown: hint wins over helper, which wins over supportingText. For
    // example, VerifySignup passes only supportingText, so its error or info appears there.
    val helperLine = hint ?: helper ?: supportingText
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        placeholder = placeholder?.let { { Text(it) } },
        supportingText = helperLine?.let { { Text(it, color = TakNetColors.secondaryText) } },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        visualTransformation = visualTransformation,
        textStyle = androidx.compose.ui.text.TextStyle(
            color = TakNetColors.primaryText,
            fontFamily = if (monospace) FontFamily.Monospace else FontFamily.Default,
        ),
        modifier = Modifier.fillMaxWidth(),
    )
}

/** Filled emerald button; shows a spinner instead of the text while loading. */
@Composable
fun PrimaryButton(
    text: String,
    onClick: () -> Unit,
    enabled: Boolean = true,
    loading: Boolean = false,
    modifier: Modifier = Modifier,
) {
    Button(
        onClick = onClick,
        enabled = enabled && !loading,
        modifier = modifier.fillMaxWidth().height(50.dp),
        shape = RoundedCornerShape(8.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = TakNetColors.emerald,
            contentColor = TakNetColors.background,
            disabledContainerColor = TakNetColors.border,
            disabledContentColor = TakNetColors.secondaryText,
        ),
    ) {
        // The spinner replaces the label but keeps the 50 dp height, so the layout does not move.
        if (loading) {
            CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp, color = TakNetColors.primaryText)
        } else {
            Text(text, fontWeight = FontWeight.SemiBold)
        }
    }
}

/** Outlined button for the second choice on a screen. */
@Composable
fun SecondaryButton(text: String, onClick: () -> Unit, enabled: Boolean = true, modifier: Modifier = Modifier) {
    // Matches PrimaryButton's width, height and shape, so the two stack evenly.
    OutlinedButton(
        onClick = onClick,
        enabled = enabled,
        modifier = modifier.fillMaxWidth().height(50.dp),
        shape = RoundedCornerShape(8.dp),
        colors = ButtonDefaults.outlinedButtonColors(
            contentColor = TakNetColors.primaryText,
            disabledContentColor = TakNetColors.secondaryText,
        ),
    ) {
        Text(text)
    }
}

/** Plain text link. */
@Composable
fun TextAction(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    color: Color = TakNetColors.emerald,
    enabled: Boolean = true,
) {
    TextButton(onClick = onClick, enabled = enabled, modifier = modifier) {
        // A disabled link is greyed by swapping its color, because the custom color would
        // otherwise stay the same.
        Text(text, color = if (enabled) color else TakNetColors.secondaryText, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/** Segmented picker; [selected] is the index of the chosen option. */
@Composable
fun Segmented(options: List<String>, selected: Int, onSelect: (Int) -> Unit) {
    Row(
        Modifier.fillMaxWidth().border(1.dp, TakNetColors.border, RoundedCornerShape(8.dp)).padding(3.dp),
        horizontalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        // If selected is outside the range of options, no segment is highlighted. Each tap reports
        // its index and does not change the selection itself.
        options.forEachIndexed { index, option ->
            val chosen = index == selected
            Box(
                Modifier
                    .weight(1f)
                    .background(if (chosen) TakNetColors.surface else Color.Transparent, RoundedCornerShape(6.dp))
                    .clickable { onSelect(index) }
                    .padding(vertical = 10.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(option, color = if (chosen) TakNetColors.primaryText else TakNetColors.secondaryText, fontSize = 14.sp)
            }
        }
    }
}

/** Small "copy" action for a URL row. */
@Composable
fun CopyUrlButton(onClick: () -> Unit) {
    // The label comes from resources. The copy itself is left to the caller's onClick.
    TextAction(stringResource(R.string.copy), onClick)
}

/** Copies a value to the clipboard and confirms with the given message. */
object ClipboardUtil {
    fun copy(context: Context, message: String, value: String) {
        // Fetched from the given context each time, so any context can be passed.
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip is plain text labelled "TakNet". Only the value is copied, not the message.
        clipboard.setPrimaryClip(ClipData.newPlainText("TakNet", value))
        // The short toast shows the caller's message as confirmation.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
