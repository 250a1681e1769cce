/*
 * Waits for one complete press gesture by running the two pointer waits in sequence.
 */
package io.belvalio.taknet.ui.host

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

/** Suspends until a first finger-down is followed by an up or a cancellation. */
internal suspend fun AwaitPointerEventScope.awaitTap() {
    // A cancelled press also ends the wait, because the result is dropped.
    awaitFirstDown(); waitForUpOrCancellation()
}
