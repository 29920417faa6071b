/*
 * Renders a remote image in Compose by asking ImageCache for a DecodedImage and keeping the
 * resulting bitmap in state tied to the model. The LaunchedEffect does all loading and writes that
 * state, while the composable body only reads it and draws once a bitmap has been set. Failures go
 * to the optional callback rather than to a placeholder image.
 */
package ad.simula.ad.sdk.image

import android.graphics.Bitmap

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Remote image loaded through [ImageCache].
 *
 * Loading runs in a [LaunchedEffect] keyed on [model]. A [DecodedImage.Static] result is shown
 * directly; for a [DecodedImage.Animated] result only the first frame is decoded (on
 * [Dispatchers.IO]) and shown as a still bitmap. Nothing is drawn until a bitmap is available.
 *
 * [onError] is called when [model] is null or blank, when [ImageCache] reports
 * [DecodedImage.Failed], or when the first frame of an animated source can't be decoded.
 */
@Composable
internal fun CachedAsyncImage(
    model: String?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    scale: ContentScale = ContentScale.Fit,
    colorFilter: ColorFilter? = null,
    onError: (() -> Unit)? = null
) {
    // The application context is what gets passed to ImageCache, so the hosting activity is not
    // part of the load call.
    val context = LocalContext.current.applicationContext

    // Recreated (and so cleared) whenever [model] changes.
    val bitmapState = remember(model) { mutableStateOf<Bitmap?>(null) }

    LaunchedEffect(model) {
        // The state is kept blank until the new load finishes, so a bitmap from an earlier model
        // is never shown for this one.
        bitmapState.value = null
        // Null, empty or whitespace-only models such as "  " skip loading entirely and report the
        // error once.
        val url = model?.takeIf { it.isNotBlank() } ?: run {
            onError?.invoke()
            return@LaunchedEffect
        }

        // The when covers every case of the sealed DecodedImage, so adding a new variant requires
        // a new branch here.
        when (val decoded = ImageCache.load(context, url)) {
            is DecodedImage.Static -> {
                bitmapState.value = decoded.bitmap
            }
            is DecodedImage.Animated -> {
                // Only the first frame is decoded, off the main thread; a change of [model]
                // cancels a pending decode.
                val firstFrame = withContext(Dispatchers.IO) {
                    ImageDecoder.decodeStatic(decoded.bytes)
                }
                // A null first frame leaves the state null, so nothing is drawn and onError is the
                // only sign of the failure.
                if (firstFrame != null) {
                    bitmapState.value = firstFrame
                } else {
                    onError?.invoke()
                }
            }
            DecodedImage.Failed -> onError?.invoke()
        }
    }

    // While the state is null, during loading or after an error, no Image is emitted, so the
    // modifier and its sizing take effect only once a bitmap arrives.
    bitmapState.value?.let { bitmap ->
        Image(
            bitmap = bitmap.asImageBitmap(),
            contentDescription = contentDescription,
            modifier = modifier,
            contentScale = scale,
            colorFilter = colorFilter
        )
    }
}
