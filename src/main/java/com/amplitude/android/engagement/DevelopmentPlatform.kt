package com.amplitude.android.engagement

/** The SDK flavour that hosts the engagement. */
enum class SDKType {
    Android,
    ReactNative,
    Flutter,
}

@Suppress("EnumEntryName")
enum class DevelopmentPlatform(val rawValue: String, val sdk: SDKType) {
    android("android", SDKType.Android),
}
