/*
 * Renders markdown text that can be revealed step by step by an animation chosen from a type
 * string. A shared coordinator records which keys have finished animating, so text that has
 * already finished appears in full instead of replaying. Each reveal step writes into remembered
 * state, and MarkdownText redraws from that state.
 */
package com.amplitude.android.engagement.ui.formfactors

import android.graphics.Typeface
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import com.amplitude.android.engagement.ui.theme.contentSecondary
import com.amplitude.android.engagement.ui.theme.primary
import kotlinx.coroutines.delay

@Composable
fun AnimatedMarkdown(
    content: String,
    modifier: Modifier = Modifier,
    animationType: String? = null,
    contentKey: String? = null,
    textColor: Color = contentSecondary,
    linkTextColor: Color = primary,
    textAlign: Int = View.TEXT_ALIGNMENT_VIEW_START,
    textSize: Float = 14f,
    fontWeight: FontWeight = FontWeight.Medium,
    typeface: Typeface? = null,
    lineSpacingMultiplier: Float = 1.5f,
    animationDelayMs: Long = 0,
    onLinkTap: ((String) -> Unit)? = null,
    maxLines: Int = Int.MAX_VALUE,
) {
    // Without an explicit key, the text itself is the key, so two instances with identical text
    // share one completion record.
    val key = contentKey ?: content
    val coordinator = LocalAnimationCoordinator.current

    val displayedContent =
        remember(key, content) {
            val isAnimated = coordinator.isAnimationCompleted(key)
            // Completed keys start with the full text and others start empty, so recomposition
            // never flashes a finished text back to blank.
            mutableStateOf(if (isAnimated) content else "")
        }

    val animation =
        remember(animationType) {
            val type = TextAnimationType.fromString(animationType)
            // This is remembered only per animationType, so when the content changes the same
            // animation object is reused.
            TextAnimationFactory.createAnimation(type)
        }

    LaunchedEffect(key, content) {
        if (coordinator.isAnimationCompleted(key)) {
            displayedContent.value = content
            return@LaunchedEffect
        }

        if (animationDelayMs > 0) {
            delay(animationDelayMs)
        }

        // Animate markdown text using a coordinated animation
        coordinator.startAnimation {
            try {
                // The key is marked completed only through onFinished, so a reveal cancelled
                // midway (by a key or content change, or by leaving composition) starts over the
                // next time.
                animation.animate(
                    text = content,
                    onUpdate = { displayedContent.value = it },
                    onFinished = { coordinator.setAnimationCompleted(key) },
                )
            } finally {
                // The finally block runs even when the coroutine is cancelled, so every run that
                // entered this block still calls finishAnimation.
                coordinator.finishAnimation()
            }
        }
    }

    // Use the displayed content while animating
    val textToDisplay =
        if (animation is NoAnimation) {
            // NoAnimation bypasses displayedContent, which may still hold the empty initial value.
            content // No animation - show content directly
        } else {
            displayedContent.value // Show animated content
        }

    MarkdownText(
        markdown = textToDisplay,
        modifier = modifier,
        textColor = textColor,
        linkTextColor = linkTextColor,
        textAlign = textAlign,
        textSize = textSize,
        fontWeight = fontWeight,
        typeface = typeface,
        lineSpacingMultiplier = lineSpacingMultiplier,
        onLinkTap = onLinkTap,
        maxLines = maxLines,
    )
}
