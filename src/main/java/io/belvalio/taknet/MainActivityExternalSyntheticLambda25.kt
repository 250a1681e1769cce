/*
 * Combines thirty-one values captured at construction with a Composer and an Int supplied per
 * call: a MainActivity, an AppUiState, twenty-six function values and three Ints. Each invocation
 * routes all of them, stored values first and in field order, to one static MainActivity method.
 * Its result becomes this object's return value. The stored fields never change after
 * construction.
 */
package io.belvalio.taknet

import androidx.compose.runtime.Composer
import io.belvalio.taknet.ui.AppUiState

// Holds the captured values and forwards them, with the Composer and the Int argument, to MainActivity.
class MainActivityExternalSyntheticLambda25(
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
     * The Any? parameters come from implementing Function2<Any?, Any?, Any?>. Casting to Composer?
     * and Int? admits null, but any other non-null type raises ClassCastException.
     */
    override fun invoke(composer: Any?, flags: Any?): Any? {
        // Argument position is the only link to the target's parameters. A field added, removed or
        // reordered here must be matched in MainActivity, or later arguments land in the wrong
        // slots.
        return MainActivity.recomposeApplicationContent(activity, state, onAuthenticate, onVerifySignup, onResendCode, onCancelSignup, onRefresh, onRequestPasswordReset, onResetPassword, onChangePassword, onCreateTeam, onJoinInvite, onRedeemGiftCode, onSignOut, onShowMessage, onConnectTunnel, onDisconnectTunnel, onKickMember, onAddExternalDevice, onRemoveExternalDevice, onRegenerateExternalDevice, onLeaveTeam, onEndRoom, onDismissRoomNotice, onAcceptVpnDisclosure, onDeclineVpnDisclosure, onSyncRadio, onGoogleSignIn, changed, changed1, changed2, composer as Composer?, flags as Int?)
    }
}
