/*
 * Runs the given suspending block once, inline; any exception it throws passes to the caller.
 */
package io.belvalio.taknet.ui

private suspend fun AppViewModel.request(block: suspend () -> Unit) {
    block()
}
