/*
 * Groups app, device, locale and network details into one immutable value of thirteen non-null
 * strings.
 */
package tv.melsadex.sdk.utils

/**
 * As a data class, equality and copy use every field.
 */
data class DeviceInfo(
    val userAgent: String,
    val appId: String,
    val appName: String,
    val appVersion: String,
    val appBuild: String,
    val locale: String,
    val device: String,
    val deviceFamily: String,
    val platformVersion: String,
    val country: String,
    val carrier: String,
    val networkType: String,
    val uniqueVendorIdentifier: String
)
