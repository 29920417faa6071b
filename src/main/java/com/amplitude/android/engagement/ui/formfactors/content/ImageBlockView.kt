package com.amplitude.android.engagement.ui.formfactors.content

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage
import com.amplitude.android.engagement.types.ImageBlock

/**
 * The block's image, loaded with coil, as wide as its size says ("50%" is half the width, no size
 * or any other value the full width) at its own aspect ratio.
 */
@Composable
fun ImageBlockView(block: ImageBlock, modifier: Modifier = Modifier) {
    val size = block.meta.size
    val fraction = if (size != null && size.endsWith("%")) size.dropLast(1).toFloatOrNull() else null
    AsyncImage(
        model = block.meta.src,
        contentDescription = block.meta.filename,
        modifier = modifier.fillMaxWidth(((fraction ?: 100f) / 100f).coerceIn(0f, 1f)),
        contentScale = ContentScale.FillWidth,
    )
}
