/*
 * Sealed result of an image load that callers branch on exhaustively. Animated sources keep their
 * raw bytes, so each caller decides how to decode them.
 */
package ad.simula.ad.sdk.image

import android.graphics.Bitmap

/**
 * What [ImageCache] resolved for a given URL.
 *
 * - [Static] — a decoded bitmap, ready to render.
 * - [Animated] — an animated source, kept as its original encoded bytes.
 * - [Failed] — the image couldn't be loaded.
 */
internal sealed interface DecodedImage {
    class Static(val bitmap: Bitmap) : DecodedImage
    class Animated(val bytes: ByteArray) : DecodedImage
    object Failed : DecodedImage
}
