/*
 * Lays out one step's slots from NudgeLayoutComponents in a Box: a Column of media, a scrollable
 * body and a fixed bottom block, with the close button layered above them. All padding and gaps
 * come from NudgeTheme.theme, read during composition.
 */
package com.amplitude.android.engagement.ui.formfactors.layout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.amplitude.android.engagement.types.NudgeStep
import com.amplitude.android.engagement.ui.theme.NudgeTheme

/**
 * Vertical layout: the media across the top, then title, text, survey, actions and footer, with
 * the close button in the top end corner over the media.
 */
@Composable
internal fun VerticalLayout(
    step: NudgeStep,
    components: NudgeLayoutComponents,
    modifier: Modifier = Modifier,
) {
    Box(modifier = modifier.defaultMinSize(minHeight = 20.dp)) {
        // Emitted before the Column, so it would be drawn beneath it; zIndex(10f) lifts it to the
        // top so it stays visible and takes touches over the media.
        components.Close(modifier = Modifier.align(Alignment.TopEnd).zIndex(10f))
        Column {
            components.Media(Modifier.fillMaxWidth())
            // weight(1f, false) measures this body after the unweighted blocks, so long content
            // scrolls while the actions stay on screen, and short content does not stretch.
            Column(
                modifier = Modifier.weight(1f, false).verticalScroll(rememberScrollState()).padding(NudgeTheme.theme.padding.dp),
                verticalArrangement = Arrangement.spacedBy(NudgeTheme.theme.gaps.dp),
            ) {
                components.Header(modifier = Modifier.fillMaxWidth())
                components.Markdown()
                components.Survey()
            }
            // No top padding here because the body above already ends with theme padding.
            Column(modifier = Modifier.padding(horizontal = NudgeTheme.theme.padding.dp).padding(bottom = NudgeTheme.theme.padding.dp)) {
                components.Actions()
                components.Footer()
            }
        }
    }
}
