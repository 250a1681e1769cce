/*
 * The password rule shared by sign-up, password reset and password change: the service accepts
 * 12 to 72 characters (its "12-72" error), so the forms check the same bounds before any request.
 */
package io.belvalio.taknet.ui.auth

fun isValidPassword(password: String): Boolean = password.length in 12..72
