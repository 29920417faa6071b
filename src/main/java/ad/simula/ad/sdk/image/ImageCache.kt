/*
 * Loads remote images over HTTP and keeps the results in a small in-memory LRU cache keyed by URL.
 * GIFs and animated WebPs stay as their bytes (DecodedImage.Animated); anything BitmapFactory can
 * decode becomes Static; failures are not cached, so a later load tries again.
 */
package ad.simula.ad.sdk.image

import android.content.Context
import android.util.LruCache
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal object ImageCache {
    private val memory = LruCache<String, DecodedImage>(32)

    suspend fun load(context: Context, url: String): DecodedImage {
        memory.get(url)?.let { return it }
        val decoded = withContext(Dispatchers.IO) {
            val bytes = runCatching { fetch(url) }.getOrNull() ?: return@withContext DecodedImage.Failed
            if (isAnimated(bytes)) DecodedImage.Animated(bytes)
            else ImageDecoder.decodeStatic(bytes)?.let { DecodedImage.Static(it) } ?: DecodedImage.Failed
        }
        if (decoded != DecodedImage.Failed) memory.put(url, decoded)
        return decoded
    }

    private fun fetch(url: String): ByteArray? {
        val conn = URL(url).openConnection() as HttpURLConnection
        return try {
            conn.connectTimeout = 10_000
            conn.readTimeout = 10_000
            if (conn.responseCode !in 200..299) null else conn.inputStream.use { it.readBytes() }
        } finally {
            conn.disconnect()
        }
    }

    /** GIF, or a WebP whose VP8X header has the animation flag. */
    private fun isAnimated(b: ByteArray): Boolean {
        fun ascii(at: Int, s: String) = b.size >= at + s.length && String(b, at, s.length, Charsets.US_ASCII) == s
        return ascii(0, "GIF8") ||
            (ascii(0, "RIFF") && ascii(8, "WEBPVP8X") && b.size > 20 && (b[20].toInt() and 0x02) != 0)
    }
}
