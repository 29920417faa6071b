package com.amplitude.android.engagement.ui.formfactors.content

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.amplitude.android.engagement.types.IconMarker
import com.amplitude.android.engagement.types.ImageMarker
import com.amplitude.android.engagement.types.Marker
import com.amplitude.android.engagement.ui.theme.NudgeTheme

/**
 * The tooltip's marker, a square of the marker's width (24dp by default): an info icon in the
 * accent colour, or the marker's image. A tap runs onMarkerClicked.
 */
@Composable
fun TooltipMarker(marker: Marker, onMarkerClicked: () -> Unit) {
    val modifier = Modifier.size((marker.width ?: 24).dp).clickable(onClick = onMarkerClicked)
    when (marker) {
        is IconMarker -> Icon(Icons.Filled.Info, contentDescription = "Info", modifier = modifier, tint = NudgeTheme.theme.accentColor)
        is ImageMarker -> AsyncImage(model = marker.src, contentDescription = "Info", modifier = modifier)
    }
}
