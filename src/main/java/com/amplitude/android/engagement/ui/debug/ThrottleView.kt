package com.amplitude.android.engagement.ui.debug

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.amplitude.android.engagement.ui.theme.DebugTheme

/**
 * The explicit 16dp keeps this info icon small, unlike icon content left at the Icon default size.
 * The tint comes from the debug theme.
 */
private val lambda1: @Composable () -> Unit = {
    val imageVector = Icons.Default.Info
    val color = DebugTheme.monochromePlus05

    Icon(
        imageVector = imageVector,
        contentDescription = "Info",
        modifier = Modifier.size(16.dp),
        tint = color,
    )
}
