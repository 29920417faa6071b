package com.amplitude

import android.graphics.Picture
import androidx.compose.ui.geometry.Offset

// Internal data class for Picture capture
internal data class PictureData(
    val picture: Picture,
    val offset: Offset
)
