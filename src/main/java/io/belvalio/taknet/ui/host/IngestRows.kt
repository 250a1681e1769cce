/*
 * Renders a toggle row and, while the shared showIngest flag is set, one row per entry of
 * videoIngest, keyed by protocol name. The flag is read on each recomposition, so flipping it
 * through the toggle's click adds or removes the URL rows.
 */
package io.belvalio.taknet.ui.host

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import io.belvalio.taknet.R
import io.belvalio.taknet.ui.components.ListRow
import io.belvalio.taknet.ui.components.TextAction
import io.belvalio.taknet.ui.components.copyText

/** The expandable stream-URL rows (toggle plus copyable per-protocol rows), invoked inside a row group. */
internal class IngestRows(
    private val showIngest: MutableState<Boolean>,
    private val videoIngest: Map<String, String>,
    private val context: Context,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // Both the title and the click follow showIngest, and each tap inverts it.
        ListRow(
            title = stringResource(if (showIngest.value) R.string.hide_stream_urls else R.string.show_stream_urls),
            supporting = stringResource(R.string.ingest_hint),
            showDivider = false,
            trailing = {
            },
            onClick = { showIngest.value = !showIngest.value })
        if (showIngest.value) {
            // Sorting by key gives a stable row order whatever order the map has; for example,
            // keys "srt" and "rtmp" show as RTMP then SRT. Each copy action passes its own row's
            // URL to copyText.
            videoIngest.toSortedMap().forEach { (proto, url) ->
                ListRow(
                    title = proto.uppercase(),
                    supporting = url,
                    showDivider = true,
                    trailing = { TextAction(stringResource(R.string.copy), onClick = { copyText(context, url) }) },
                    onClick = null)
            }
        }
    }
}
