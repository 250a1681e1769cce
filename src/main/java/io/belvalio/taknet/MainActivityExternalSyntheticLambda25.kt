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
class `MainActivity$$ExternalSyntheticLambda25`(
    @JvmField val `f$0`: MainActivity,
    @JvmField val `f$1`: AppUiState,
    @JvmField val `f$2`: Function4<*, *, *, *, *>,
    @JvmField val `f$3`: Function1<*, *>,
    @JvmField val `f$4`: Function0<*>,
    @JvmField val `f$5`: Function0<*>,
    @JvmField val `f$6`: Function0<*>,
    @JvmField val `f$7`: Function2<*, *, *>,
    @JvmField val `f$8`: Function4<*, *, *, *, *>,
    @JvmField val `f$9`: Function3<*, *, *, *>,
    @JvmField val `f$10`: Function2<*, *, *>,
    @JvmField val `f$11`: Function2<*, *, *>,
    @JvmField val `f$12`: Function1<*, *>,
    @JvmField val `f$13`: Function0<*>,
    @JvmField val `f$14`: Function1<*, *>,
    @JvmField val `f$15`: Function0<*>,
    @JvmField val `f$16`: Function0<*>,
    @JvmField val `f$17`: Function1<*, *>,
    @JvmField val `f$18`: Function1<*, *>,
    @JvmField val `f$19`: Function1<*, *>,
    @JvmField val `f$20`: Function1<*, *>,
    @JvmField val `f$21`: Function0<*>,
    @JvmField val `f$22`: Function0<*>,
    @JvmField val `f$23`: Function0<*>,
    @JvmField val `f$24`: Function0<*>,
    @JvmField val `f$25`: Function0<*>,
    @JvmField val `f$26`: Function2<*, *, *>,
    @JvmField val `f$27`: Function0<*>,
    @JvmField val `f$28`: Int,
    @JvmField val `f$29`: Int,
    @JvmField val `f$30`: Int
) : Function2<Any?, Any?, Any?> {

    /**
     * The Any? parameters come from implementing Function2<Any?, Any?, Any?>. Casting to Composer?
     * and Int? admits null, but any other non-null type raises ClassCastException.
     */
    override fun invoke(o: Any?, o1: Any?): Any? {
        // Argument position is the only link to the target's parameters. A field added, removed or
        // reordered here must be matched in MainActivity, or later arguments land in the wrong
        // slots.
        return MainActivity.`$r8$lambda$J_tRE_hxu_dXLfiOh00TaPuNZ9A`(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`, `f$8`, `f$9`, `f$10`, `f$11`, `f$12`, `f$13`, `f$14`, `f$15`, `f$16`, `f$17`, `f$18`, `f$19`, `f$20`, `f$21`, `f$22`, `f$23`, `f$24`, `f$25`, `f$26`, `f$27`, `f$28`, `f$29`, `f$30`, o as Composer?, o1 as Int?)
    }
}
