/*
 * Four serializable debug severity levels, each mapped to a Material icon and a display color.
 * Both mappings are composable getters, so they can only be read from composition, and
 * serialization stores just the enum name.
 */
package com.amplitude.android.engagement.types

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Warning
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import com.amplitude.android.engagement.ui.theme.DebugTheme
import kotlinx.serialization.Serializable

@Serializable
enum class DebugStatus {
    SUCCESS, WARNING, INFO, ERROR;

    /**
     * The when is exhaustive, so adding a constant will not compile until both icon and color
     * handle it.
     */
    val icon: ImageVector
        @Composable
        get() = when (this) {
            DebugStatus.SUCCESS -> Icons.Default.CheckCircle
            DebugStatus.WARNING -> Icons.Default.Warning
            DebugStatus.INFO -> Icons.Default.Info
            DebugStatus.ERROR -> Icons.Default.Error
        }

    val color: Color
        @Composable
        get() = when (this) {
            DebugStatus.SUCCESS -> DebugTheme.alertPositivePlus02
            DebugStatus.WARNING -> DebugTheme.alertNoticePlus02
            DebugStatus.INFO -> DebugTheme.alertInformativePlus02
            // ERROR uses a fixed Color.Red rather than a DebugTheme value.
            DebugStatus.ERROR -> Color.Red
        }
}
