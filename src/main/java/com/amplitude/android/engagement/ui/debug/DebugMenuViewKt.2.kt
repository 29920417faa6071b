package com.amplitude.android.engagement.ui.debug

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.amplitude.android.engagement.R
import com.amplitude.android.engagement.ui.theme.DebugTheme
import kotlinx.serialization.json.JsonElement

// Lists the user properties sorted by key, with an expandable detail list and a copy button.
@Composable
private fun UserPropertiesRow(userProperties: Map<String, JsonElement>) {
    val clipboardManager = LocalClipboardManager.current
    val context = LocalContext.current
    // remember keeps the expanded state across recompositions but not across configuration
    // changes.
    var isExpanded by remember { mutableStateOf(false) }
    // Sorted by key on every recomposition so the count, the detail list and the copied text all
    // share one order.
    val sorted = userProperties.entries.sortedBy { it.key }

    // Tapping is disabled for an empty map, so isExpanded can't be toggled when there is nothing
    // to show.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = sorted.isNotEmpty()) { isExpanded = !isExpanded },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(DebugTheme.mediumGaps),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                "Properties",
                color = DebugTheme.monochromePlus02,
                fontSize = DebugTheme.fontSizeMedium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            Spacer(modifier = Modifier.width(12.dp))
            // weight(1f) gives this group the width left after the title and spacer. The count
            // text's own weight makes it shrink first, so the chevron and copy button stay
            // visible.
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    if (sorted.isEmpty()) "None" else "${sorted.size} properties",
                    modifier = Modifier.weight(1f),
                    color = DebugTheme.monochromePlus05,
                    fontSize = DebugTheme.fontSizeMedium,
                    textAlign = TextAlign.End,
                )
                if (sorted.isNotEmpty()) {
                    Spacer(modifier = Modifier.width(4.dp))
                    Icon(
                        imageVector = if (isExpanded) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown,
                        contentDescription = if (isExpanded) "Collapse" else "Expand",
                        modifier = Modifier.size(16.dp),
                        tint = DebugTheme.monochromePlus02,
                    )
                }
                Spacer(modifier = Modifier.width(8.dp))
                // Copies one "key: value" line per property in sorted order. Values use
                // JsonElement.toString(), so strings keep their JSON quotes (plan: "pro"). An
                // empty map copies "No properties". The button handles its own tap, so copying
                // does not also toggle the list.
                IconButton(
                    onClick = {
                        val text =
                            if (sorted.isEmpty()) "No properties"
                            else sorted.joinToString("\n") { "${it.key}: ${it.value}" }
                        clipboardManager.setText(AnnotatedString(text))
                        val toast = android.widget.Toast.makeText(context, "Copied!", android.widget.Toast.LENGTH_SHORT)
                        toast.show()
                    },
                    modifier = Modifier.size(24.dp),
                ) {
                    Icon(
                        painter = painterResource(R.drawable.copyicon),
                        tint = Color.Black,
                        contentDescription = "Copy properties",
                    )
                }
            }
        }
        // isExpanded is not reset when the map becomes empty, so this also checks sorted;
        // otherwise a stale true would show an empty detail panel.
        if (isExpanded && sorted.isNotEmpty()) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(DebugTheme.rowBackground.copy(alpha = 0.5f))
                    .padding(horizontal = DebugTheme.mediumGaps),
                verticalArrangement = Arrangement.Top,
            ) {
                sorted.forEach { entry ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 8.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                    ) {
                        Text(
                            text = entry.key,
                            color = DebugTheme.monochromePlus02,
                            fontSize = 13.sp,
                        )
                        // Values are limited to one line and clipped, while keys may wrap, so a
                        // long JSON value never pushes rows apart.
                        Text(
                            text = entry.value.toString(),
                            color = DebugTheme.monochromePlus05,
                            fontSize = 13.sp,
                            maxLines = 1,
                        )
                    }
                }
            }
        }
    }
}
