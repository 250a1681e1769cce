/*
 * Captures a MainActivity, an AppUiState, twenty-six function values and three Ints when
 * constructed. It exposes them as a single Function2 that takes a Composer and an Int. Every call
 * forwards the captured values unchanged and in declaration order to a static method on
 * MainActivity, with the two call arguments appended. It returns that method's result.
 */
package io.belvalio.taknet

import androidx.compose.runtime.Composer
import io.belvalio.taknet.ui.AppUiState

// Holds the captured values and forwards them, with the Composer and the Int argument, to MainActivity.
class MainActivityExternalSyntheticLambda28(
    @JvmField val activity: MainActivity,
    @JvmField val state: AppUiState,
    @JvmField val onAuthenticate: Function4<*, *, *, *, *>,
    @JvmField val onVerifySignup: Function1<*, *>,
    @JvmField val onResendCode: Function0<*>,
    @JvmField val onCancelSignup: Function0<*>,
    @JvmField val onRefresh: Function0<*>,
    @JvmField val onRequestPasswordReset: Function2<*, *, *>,
    @JvmField val onResetPassword: Function4<*, *, *, *, *>,
    @JvmField val onChangePassword: Function3<*, *, *, *>,
    @JvmField val onCreateTeam: Function2<*, *, *>,
    @JvmField val onJoinInvite: Function2<*, *, *>,
    @JvmField val onRedeemGiftCode: Function1<*, *>,
    @JvmField val onSignOut: Function0<*>,
    @JvmField val onShowMessage: Function1<*, *>,
    @JvmField val onConnectTunnel: Function0<*>,
    @JvmField val onDisconnectTunnel: Function0<*>,
    @JvmField val onKickMember: Function1<*, *>,
    @JvmField val onAddExternalDevice: Function1<*, *>,
    @JvmField val onRemoveExternalDevice: Function1<*, *>,
    @JvmField val onRegenerateExternalDevice: Function1<*, *>,
    @JvmField val onLeaveTeam: Function0<*>,
    @JvmField val onEndRoom: Function0<*>,
    @JvmField val onDismissRoomNotice: Function0<*>,
    @JvmField val onAcceptVpnDisclosure: Function0<*>,
    @JvmField val onDeclineVpnDisclosure: Function0<*>,
    @JvmField val onSyncRadio: Function2<*, *, *>,
    @JvmField val onGoogleSignIn: Function0<*>,
    @JvmField val changed: Int,
    @JvmField val changed1: Int,
    @JvmField val changed2: Int
) : Function2<Any?, Any?, Any?> {

    /**
     * The casts are nullable, so a null argument reaches the target as null. A non-null argument
     * that is not a Composer or an Int throws ClassCastException first.
     */
    override fun invoke(composer: Any?, flags: Any?): Any? {
        // Thirty-three values are passed in total, matched purely by order: the thirty-one fields,
        // then the Composer, then the Int. The target's signature must agree exactly.
        return MainActivity.recomposeApplicationContent(activity, state, onAuthenticate, onVerifySignup, onResendCode, onCancelSignup, onRefresh, onRequestPasswordReset, onResetPassword, onChangePassword, onCreateTeam, onJoinInvite, onRedeemGiftCode, onSignOut, onShowMessage, onConnectTunnel, onDisconnectTunnel, onKickMember, onAddExternalDevice, onRemoveExternalDevice, onRegenerateExternalDevice, onLeaveTeam, onEndRoom, onDismissRoomNotice, onAcceptVpnDisclosure, onDeclineVpnDisclosure, onSyncRadio, onGoogleSignIn, changed, changed1, changed2, composer as Composer?, flags as Int?)
    }
}
