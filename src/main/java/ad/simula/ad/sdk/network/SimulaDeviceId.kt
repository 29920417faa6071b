/*
 * Caches the device's Android ID for the process. prime starts one background read, and build can
 * be called directly, returning the cached value when present.
 */
package ad.simula.ad.sdk.network

import ad.simula.ad.sdk.core.simulaScope
import android.content.Context
import android.provider.Settings
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.launch

/**
 * Process-wide holder for the device's Android ID.
 *
 * Sources the value from `Settings.Secure.ANDROID_ID`.
 */
object SimulaDeviceId {
  @Volatile
  var value: String? = null
    private set

  private val priming = AtomicBoolean(false)

  /**
   * Starts a one-time, fire-and-forget read on [simulaScope] that
   * populates [value].
   */
  fun prime(context: Context) {
    if (value != null) return
    // compareAndSet lets only the first caller launch the read, and later calls return even if
    // that read leaves value null.
    if (!priming.compareAndSet(false, true)) return
    val app = context.applicationContext
    simulaScope.launch {
      build(app)
    }
  }

  /**
   * Synchronous read. Returns the cached value if present, otherwise reads
   * and caches it. Returns null if `ANDROID_ID` is missing, blank, or the
   * read throws.
   */
  fun build(context: Context): String? {
    value?.let { return it }
    val androidId = runCatching {
      Settings.Secure.getString(
        context.contentResolver,
        Settings.Secure.ANDROID_ID,
      )
    }.getOrNull()
    // A missing or blank id stores null, so the next build call reads the setting again.
    val resolved = androidId?.takeIf { it.isNotBlank() }
    value = resolved
    return resolved
  }
}
