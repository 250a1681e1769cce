/*
 * Ends a team on the server, or leaves it, and treats a failed call as done when the server no
 * longer lists that team as the caller's active one. It also checks a re-keyed device
 * configuration before returning it. close and leave both ask roomGoneOnServer, which may make one
 * more profile request.
 */
package io.belvalio.taknet.data.api

import retrofit2.HttpException

class RoomActions(private val api: TakNetApi) {
    suspend fun close(teamID: String) {
        val response = api.closeTeam(teamID)
        if (!response.isSuccessful && !roomGoneOnServer(teamID, response.code())) throw HttpException(response)
    }

    suspend fun leave(teamID: String, memberID: String) {
        try {
            api.kickMember(teamID, memberID)
        } catch (error: HttpException) {
            if (!roomGoneOnServer(teamID, error.code())) throw error
        }
    }

    suspend fun rekeyExternalDevice(teamID: String, deviceID: String) =
        api.rekeyExternalDevice(teamID, deviceID).also {
            require(it.id == deviceID) { "Server re-keyed a different device slot" }
            require("PrivateKey" in it.qr_payload) { "Server returned an invalid device configuration" }
            require("0.0.0.0/0" !in it.qr_payload && "::/0" !in it.qr_payload) { "Default routes are not allowed" }
        }

    internal suspend fun roomGoneOnServer(teamID: String, code: Int): Boolean {
        if (code == 404) return true
        // These codes are taken as a refusal rather than a missing room, so no profile lookup is
        // made and the failure stands.
        if (code == 401 || code == 403 || code == 409 || code == 421 || code == 429) return false
        return try {
            api.me().active_team?.team_id != teamID
        } catch (error: HttpException) {
            false
        }
    }
}
