/*
 * Enumerates three start modes; the enum carries no data or behavior.
 */
package io.belvalio.taknet.ui.home

internal enum class StartMode { NONE, CREATE, CODE }
