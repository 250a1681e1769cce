/*
 * Compose pieces that show live video streams and whether a peer is online. LiveStreamsSection
 * draws a section label whose trailing slot holds LiveStatus with the stream count, then
 * LiveStreamRows lists the streams. LiveStreamRows keeps one remembered expanded path, so at most
 * one stream shows its URL list at a time. Copy buttons hand a URL and a localized message to
 * ClipboardUtil.
 */
package io.belvalio.taknet.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.belvalio.taknet.R
import io.belvalio.taknet.data.model.LiveStream
import io.belvalio.taknet.ui.TakNetColors

private val settledStatusDot: @Composable () -> Unit = { StatusDot(settled = true) }

/** Live indicator for video streams: a status dot plus the live count, or an
 *  idle label when nothing is live. */
@Composable
fun LiveStatus(count: Int) {
    // A count of zero or less counts as not live, so the idle label is shown instead of a number.
    val live = count > 0
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
        StatusDot(live)
        Text(
            if (live) stringResource(R.string.live_now, count) else stringResource(R.string.video_idle),
            color = if (live) TakNetColors.emerald else TakNetColors.secondaryText,
            fontSize = 12.sp,
        )
    }
}

/** Preferred order of protocols when listing a stream's URLs. */
private val playbackOrder = listOf("rtsp", "hls", "webrtc")

/**
 * The grouped list of currently live streams. Each row can be tapped to
 * expand every protocol URL the stream advertises, each with its own
 * copy button.
 */
@Composable
fun LiveStreamRows(streams: List<LiveStream>) {
    // An empty list draws nothing, not even the hint, while the section label above still shows
    // the idle status.
    if (streams.isEmpty()) return
    val context = LocalContext.current
    // Path of the stream whose URL list is expanded, if any.
    var expandedPath by remember { mutableStateOf<String?>(null) }
    Text(stringResource(R.string.live_stream_hint), color = TakNetColors.secondaryText, fontSize = 13.sp)
    RowGroup {
        for (stream in streams) {
            // When the stream has no "rtsp" entry, the collapsed row gets no trailing copy button.
            val rtspUrl = stream.urls["rtsp"]
            // Rows are matched by path, so tapping another row collapses the previous one. Streams
            // that share a path would expand together.
            val expanded = expandedPath == stream.path
            ListRow(
                title = stream.name.ifBlank { stream.path },
                subtitle = stream.publisher.takeIf { it.isNotBlank() && it != stream.name }
                    ?.let { stringResource(R.string.live_stream_from, it) },
                leading = { StatusDot(true) },
                trailing = {
                    // RTSP URL, copyable without expanding the row.
                    if (rtspUrl != null) {
                        // The message string is read from the context when the button is clicked,
                        // not during composition.
                        CopyUrlButton { ClipboardUtil.copy(context, context.getString(R.string.copied_url), rtspUrl) }
                    }
                },
                onClick = { expandedPath = if (expanded) null else stream.path },
            )
            if (expanded) {
                // Every URL the stream advertises, one row per protocol.
                for ((protocol, url) in stream.urls.entries.sortedBy { playbackOrder.indexOf(it.key) }) {
                    // Protocols missing from playbackOrder get index -1 and sort first. For
                    // example, keys hls, srt and rtsp order as srt (-1), rtsp (0), hls (1).
                    // sortedBy is stable, so several unknown protocols keep the map's own order.
                    ListRow(
                        title = protocol.uppercase(),
                        subtitle = url,
                        inset = true,
                        trailing = {
                            CopyUrlButton { ClipboardUtil.copy(context, context.getString(R.string.copied_url), url) }
                        },
                    )
                }
            }
        }
    }
}

/** Section label with the live summary, followed by the grouped live-stream list. */
@Composable
fun LiveStreamsSection(streams: List<LiveStream>) {
    // The live count is just the list size, so an empty list shows the idle label.
    SectionLabel(stringResource(R.string.ingest_urls), trailing = { LiveStatus(streams.size) })
    LiveStreamRows(streams)
}

/** Online/offline status of a peer: green when online, neutral otherwise. */
@Composable
fun PeerStatus(online: Boolean) {
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
        // Same dot-and-label layout and colours as LiveStatus, driven by the boolean instead of a
        // count.
        StatusDot(online)
        Text(
            stringResource(if (online) R.string.peer_online else R.string.peer_offline),
            color = if (online) TakNetColors.emerald else TakNetColors.secondaryText,
            fontSize = 12.sp,
        )
    }
}
