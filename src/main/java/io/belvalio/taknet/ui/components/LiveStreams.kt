/*
 * Holds one settled status dot as a reusable composable lambda.
 */
package io.belvalio.taknet.ui.components

import androidx.compose.runtime.Composable

private val liveStreamsLambda1: @Composable () -> Unit = { StatusDot(settled = true) }
