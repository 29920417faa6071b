package com.amplitude.android.engagement

/** Standalone: booted by the host app; Plugin: added to an Amplitude instance. */
enum class InstallationType {
    Standalone,
    Plugin,
}
