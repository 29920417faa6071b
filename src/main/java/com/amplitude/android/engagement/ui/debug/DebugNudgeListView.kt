package com.amplitude.android.engagement.ui.debug

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.amplitude.android.engagement.ui.theme.DebugTheme

/**
 * The auto-mirrored arrow flips in right-to-left layouts, so "Back" still points toward the
 * previous screen.
 */
private val lambda1: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "Back",
        tint = DebugTheme.monochromePlus05,
    )
}
