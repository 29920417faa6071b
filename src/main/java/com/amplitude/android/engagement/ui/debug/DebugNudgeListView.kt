/*
 * Draws a full-screen list for choosing which guide or survey to preview in the debug UI. The
 * composable keeps no state of its own. The current variant id decides which row gets a check
 * mark. Each row click reports that item's id through onSelect and then closes the view through
 * onDismiss, the same callback the back arrow uses.
 */
package com.amplitude.android.engagement.ui.debug

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.amplitude.android.engagement.types.GuideOrSurvey
import com.amplitude.android.engagement.ui.theme.DebugTheme

/**
 * Kept as a top-level value so the same icon content is passed to the back button on every
 * recomposition.
 */
private val backArrowIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "Back",
        tint = DebugTheme.monochromePlus05,
    )
}

/**
 * The guide and survey picker drawn over the menu: a back arrow, then one row per item, the one
 * being previewed marked. A pick runs onSelect with its variant id and closes the list.
 */
@Composable
internal fun DebugNudgeListView(
    currentVariantId: Int?,
    guidesAndSurveys: List<GuideOrSurvey>,
    onSelect: (Int) -> Unit,
    onDismiss: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(DebugTheme.modalBackground)
            .padding(DebugTheme.mediumGaps),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onDismiss, content = backArrowIcon)
            Text("Guides and surveys", color = DebugTheme.monochromePlus05, fontSize = DebugTheme.fontSizeMedium, fontWeight = FontWeight.SemiBold)
        }
        Spacer(Modifier.height(DebugTheme.smallGaps))
        InfoCard {
            // An empty list shows only this message, because the loop below then draws nothing.
            if (guidesAndSurveys.isEmpty()) {
                StyledLimitText("No guides or surveys")
            }
            guidesAndSurveys.forEachIndexed { index, item ->
                SelectableRow(
                    text = if (item.id == currentVariantId) "✓ ${item.title}" else item.title,
                    modifier = Modifier.clickable {
                        onSelect(item.id)
                        // Runs after onSelect, so the caller has the chosen id before the list
                        // closes.
                        onDismiss()
                    },
                    topDivider = index > 0,
                )
            }
        }
    }
}
