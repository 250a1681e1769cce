/*
 * Packages the inputs of one application-content call so they can be replayed later as a function
 * of a Composer and an Int. The constructor captures the activity, the current AppUiState, the UI
 * callbacks and three Int values in read-only properties. invoke hands all of them, followed by
 * its own composer and flags, to MainActivity.recomposeApplicationContent and returns whatever
 * that returns. Nothing is reassigned between calls, so repeated invocations see the same captured
 * values.
 */
package io.belvalio.taknet

import androidx.compose.runtime.Composer
import io.belvalio.taknet.ui.AppUiState

/**
 * The callback properties use star-projected function types, so this class neither checks nor
 * exposes their parameter types; the receiving method decides how they are called.
 */
class ApplicationContentCall(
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
        // Arguments go in constructor order, with composer and flags last. Adding, removing or
        // reordering a property without matching the target's parameter list would shift every
        // later value into the wrong slot.
        return MainActivity.recomposeApplicationContent(this.activity, this.state, this.onAuthenticate, onVerifySignup, this.onResendCode, this.onCancelSignup, this.onRefresh, this.onRequestPasswordReset, this.onResetPassword, this.onChangePassword, this.onCreateTeam, this.onJoinInvite, this.onRedeemGiftCode, this.onSignOut, this.onShowMessage, this.onConnectTunnel, this.onDisconnectTunnel, this.onKickMember, this.onAddExternalDevice, this.onRemoveExternalDevice, this.onRegenerateExternalDevice, this.onLeaveTeam, this.onEndRoom, this.onDismissRoomNotice, this.onAcceptVpnDisclosure, this.onDeclineVpnDisclosure, this.onSyncRadio, this.onGoogleSignIn, this.changed, this.changed1, this.changed2, composer, flags)
    }
}
