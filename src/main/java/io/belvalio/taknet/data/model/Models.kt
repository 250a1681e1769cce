package io.belvalio.taknet.data.model

// Falls back to the minute balance when no seconds value is given; never negative
val MeResponse.videoSecondsLeft: Long
    get() = (video_seconds_remaining ?: (video_minutes_balance * 60L)).coerceAtLeast(0L)
