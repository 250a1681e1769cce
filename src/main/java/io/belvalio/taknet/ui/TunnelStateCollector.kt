/*
 * Pushes each emitted Boolean into AppViewModel's state.
 */
package io.belvalio.taknet.ui

import kotlinx.coroutines.flow.FlowCollector

// Mirrors the tunnel's active flag into the UI state.
private class TunnelStateCollector(private val viewModel: AppViewModel) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Copying the current state keeps every other field unchanged.
        viewModel.mutableState.value = viewModel.mutableState.value.copy(tunnelActive = value)
    }
}
