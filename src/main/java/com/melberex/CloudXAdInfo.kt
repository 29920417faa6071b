/*
 * Converts SDK ad objects and errors into React Native WritableMaps so ad event payloads can cross
 * the bridge to JavaScript; the display-failure payload reuses the full ad info map and adds the
 * error fields to it.
 */
package com.melberex

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap

import io.cloudx.sdk.CloudXAd
import io.cloudx.sdk.CloudXError

fun getAdInfo(ad: CloudXAd): WritableMap {
  return Arguments.createMap().apply {
    putString("adUnitId", ad.adUnitId)
    putString("adFormat", ad.adFormat.name)
    putString("networkName", ad.networkName)
    // A null networkPlacement or placement becomes an empty string, so JavaScript always receives
    // a string under these keys.
    putString("networkPlacement", ad.networkPlacement ?: "")
    putString("placement", ad.placement ?: "")
    putDouble("revenue", ad.revenue)
    putMap("adValues",ad.adValues.toWritableMap())
  }
}

fun Map<String, String>.toWritableMap(): WritableMap {
  return Arguments.createMap().apply {
    forEach { (key, value) ->
      putString(key, value)
    }
  }
}

fun getAdLoadFailedInfo(adUnitId: String, error: CloudXError): WritableMap {
  return Arguments.createMap().apply {
    putString("adUnitId", adUnitId)
    putInt("code", error.code.code)
    putString("message", error.message)
  }
}

fun getAdDisplayFailedInfo(ad: CloudXAd, error: CloudXError): WritableMap {
  return getAdInfo(ad).apply {
    putInt("code", error.code.code)
    putString("message", error.message)
  }
}
