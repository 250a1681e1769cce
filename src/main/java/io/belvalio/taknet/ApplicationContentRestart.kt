/*
 * Holds the activity, the UI state, the callbacks and three Int values, and exposes them as a
 * Function2<Composer, Int, Any?>. When invoked, it forwards these values plus the supplied
 * composer and flags to MainActivity.restartApplicationContent and returns that method's result
 * unchanged. Every property is a val set once in the constructor, so each call reuses the same
 * inputs and only the Composer and Int vary.
 */
package io.belvalio.taknet

import androidx.compose.runtime.Composer
import io.belvalio.taknet.ui.AppUiState

/**
 * changed, changed1 and changed2 are stored as given and only passed through; nothing here reads
 * or combines them.
 */
class ApplicationContentRestart(
    public val activity: MainActivity,
    public final val state: AppUiState,
    public val onAuthenticate: Function4<*, *, *, *, *>,
    public final val onVerifySignup: Function1<*, *>,
    public final val onResendCode: Function0<*>,
    public final val onCancelSignup: Function0<*>,
    public final val onRefresh: Function0<*>,
    public final val onRequestPasswordReset: Function2<*, *, *>,
    public final val onResetPassword: Function4<*, *, *, *, *>,
    public final val onChangePassword: Function3<*, *, *, *>,
    public final val onCreateTeam: Function2<*, *, *>,
    public final val onJoinInvite: Function2<*, *, *>,
    public final val onRedeemGiftCode: Function1<*, *>,
    public final val onSignOut: Function0<*>,
    public final val onShowMessage: Function1<*, *>,
    public final val onConnectTunnel: Function0<*>,
    public final val onDisconnectTunnel: Function0<*>,
    public final val onKickMember: Function1<*, *>,
    public final val onAddExternalDevice: Function1<*, *>,
    public final val onRemoveExternalDevice: Function1<*, *>,
    public final val onRegenerateExternalDevice: Function1<*, *>,
    public final val onLeaveTeam: Function0<*>,
    public final val onEndRoom: Function0<*>,
    public final val onDismissRoomNotice: Function0<*>,
    public final val onAcceptVpnDisclosure: Function0<*>,
    public final val onDeclineVpnDisclosure: Function0<*>,
    public final val onSyncRadio: Function2<*, *, *>,
    public final val onGoogleSignIn: Function0<*>,
    public final val changed: Int,
    public final val changed1: Int,
    public final val changed2: Int,
) : Function2<Composer, Int, Any?> {
    public override fun invoke(composer: Composer, flags: Int): Any? {
        // This is positional forwarding, so the list must match restartApplicationContent's
        // parameters one for one, in the same order as the properties above and ending with
        // composer and flags. The callbacks are passed on exactly as stored, without wrapping.
        return MainActivity.restartApplicationContent(this.activity, this.state, this.onAuthenticate, onVerifySignup, this.onResendCode, this.onCancelSignup, this.onRefresh, this.onRequestPasswordReset, this.onResetPassword, this.onChangePassword, this.onCreateTeam, this.onJoinInvite, this.onRedeemGiftCode, this.onSignOut, this.onShowMessage, this.onConnectTunnel, this.onDisconnectTunnel, this.onKickMember, this.onAddExternalDevice, this.onRemoveExternalDevice, this.onRegenerateExternalDevice, this.onLeaveTeam, this.onEndRoom, this.onDismissRoomNotice, this.onAcceptVpnDisclosure, this.onDeclineVpnDisclosure, this.onSyncRadio, this.onGoogleSignIn, this.changed, this.changed1, this.changed2, composer, flags)
    }
}
