package ad.simula.ad.sdk.image

import android.graphics.Bitmap
import android.graphics.BitmapFactory

/** Decodes encoded image bytes; for an animated source this gives its first frame. */
internal object ImageDecoder {
    fun decodeStatic(bytes: ByteArray): Bitmap? = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
}
