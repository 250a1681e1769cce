/*
 * Holds one immutable snapshot of the app's screen state; every field has a default, so
 * AppUiState() gives an empty, idle state.
 */
package io.belvalio.taknet.ui

import io.belvalio.taknet.data.api.PendingSignup
import io.belvalio.taknet.data.model.InvitePayload
import io.belvalio.taknet.data.model.MeResponse
import io.belvalio.taknet.data.model.TeamInfo

/**
 * Other files update it through copy, which changes only the named fields.
 */
data class AppUiState(
    val user: MeResponse? = null,
    val team: TeamInfo? = null,
    val invite: InvitePayload? = null,
    val isHost: Boolean = false,
    val videoEndpoints: Map<String, String> = emptyMap(),
    val loading: Boolean = false,
    val error: String? = null,
    val info: String? = null,
    val externalDeviceConfigs: Map<String, String> = emptyMap(),
    val tunnelActive: Boolean = false,
    val roomNotice: String? = null,
    val pendingSignup: PendingSignup? = null
)
