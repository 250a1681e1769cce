/*
 * Stores thirty-one values fixed at construction: a MainActivity, an AppUiState, twenty-six
 * functions and three Ints. It then acts as a Function2 that callers can invoke repeatedly. Each
 * invoke forwards those values unchanged, followed by the Composer and the Int it receives, to one
 * static MainActivity method and returns whatever that method returns.
 */
package io.belvalio.taknet

import androidx.compose.runtime.Composer
import io.belvalio.taknet.ui.AppUiState

// Holds the captured values and forwards them, with the Composer and the Int argument, to MainActivity.
class MainActivityExternalSyntheticLambda15(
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
     * Function2 fixes both parameters as Any?. A null Composer or Int is passed on as null, while
     * an argument of the wrong type fails its cast with ClassCastException.
     */
    override fun invoke(composer: Any?, flags: Any?): Any? {
        // The target receives thirty-three arguments: the fields from activity to changed2, then the
        // Composer, then the Int. Its parameter list must keep that exact order and count.
        return MainActivity.recomposeApplicationContent(activity, state, onAuthenticate, onVerifySignup, onResendCode, onCancelSignup, onRefresh, onRequestPasswordReset, onResetPassword, onChangePassword, onCreateTeam, onJoinInvite, onRedeemGiftCode, onSignOut, onShowMessage, onConnectTunnel, onDisconnectTunnel, onKickMember, onAddExternalDevice, onRemoveExternalDevice, onRegenerateExternalDevice, onLeaveTeam, onEndRoom, onDismissRoomNotice, onAcceptVpnDisclosure, onDeclineVpnDisclosure, onSyncRadio, onGoogleSignIn, changed, changed1, changed2, composer as Composer?, flags as Int?)
    }
}
