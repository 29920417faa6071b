/*
 * Stand-in for the CloudX ads SDK (io.cloudx.sdk, not served here): the SDK entry point. It keeps
 * what it is told (log level, debugging, targeting, privacy, arbiter configuration) and serves ads
 * from local data: the JSON file named by the system property `cloudx.data`, else the asset
 * cloudx/ad-units.json, shaped {"apps": {APP_KEY: {AD_UNIT_ID: {"format", "network", ...}}}}.
 * initialize takes only an app key listed there; a load looks its ad unit up in that app's units.
 */
package io.cloudx.sdk

import android.content.Context
import android.util.Log
import org.json.JSONObject
import java.io.File

enum class CloudXLogLevel { VERBOSE, DEBUG, INFO, WARN, ERROR, NONE }

object CloudX {
  const val VERSION = "1.0.0"

  private var adUnits: JSONObject? = null
  val isInitialized: Boolean get() = adUnits != null
  var pluginVersion: String? = null
    private set
  var minLogLevel = CloudXLogLevel.INFO
  var isVisualDebuggingEnabled = false
  var hashedUserId: String? = null
  val userKeyValues = mutableMapOf<String, String>()
  val appKeyValues = mutableMapOf<String, String>()
  var hasUserConsent: Boolean? = null
  var isDoNotSell: Boolean? = null
  var arbiterConfiguration: Map<String, Any?> = emptyMap()

  fun initialize(context: Context, appKey: String, pluginVersion: String, listener: (CloudXError?) -> Unit) {
    val data = System.getProperty("cloudx.data")?.let { File(it).readText() }
      ?: context.assets.open("cloudx/ad-units.json").bufferedReader().use { it.readText() }
    adUnits = JSONObject(data).getJSONObject("apps").optJSONObject(appKey)
    this.pluginVersion = pluginVersion
    log(CloudXLogLevel.INFO, "initialize $appKey (plugin $pluginVersion): $isInitialized")
    listener(if (isInitialized) null else CloudXError(CloudXErrorCode.INVALID_APP_KEY, "Unknown app key: $appKey"))
  }

  fun clearAllKeyValues() {
    userKeyValues.clear()
    appKeyValues.clear()
  }

  /** The ad unit's entry, or the error a load of it gives. */
  internal fun adUnit(adUnitId: String, format: CloudXAdFormat): Any {
    val units = adUnits ?: return CloudXError(CloudXErrorCode.NOT_INITIALIZED, "CloudX is not initialized")
    val unit = units.optJSONObject(adUnitId)
    if (unit == null || unit.optString("format") != format.name) {
      return CloudXError(CloudXErrorCode.AD_UNIT_NOT_FOUND, "No ${format.name} ad unit $adUnitId")
    }
    return unit
  }

  internal fun log(level: CloudXLogLevel, message: String) {
    if (level >= minLogLevel && level != CloudXLogLevel.NONE) Log.println(Log.VERBOSE + level.ordinal, "CloudX", message)
  }
}
