package com.amplitude.android.engagement.ui.formfactors

import android.graphics.Typeface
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
    textAlign: Int = 5,
    textSize: Float = 14f,
    fontWeight: FontWeight = FontWeight.Medium,
    typeface: Typeface? = null,
    lineSpacingMultiplier: Float = 1.5f,
    animationDelayMs: Long = 0,
    onLinkTap: ((String) -> Unit)? = null,
) {
    // Without contentKey, identical text shares one completion record, so it animates only once.
    val key = contentKey ?: content

    val displayedContent =
        remember(key, content) {
            val isAnimated = AnimationCoordinator.shared.isAnimationCompleted(key)
            // Starts empty unless this key already finished animating, so revisited text appears
            // in full at once.
            mutableStateOf(if (isAnimated) content else "")
        }

    val animation =
        remember(animationType) {
            val type = TextAnimationType.fromString(animationType)
            TextAnimationFactory.createAnimation(type)
        }

    LaunchedEffect(key, content) {
        // Checked again here because completion may have been recorded after the state was
        // created.
        if (AnimationCoordinator.shared.isAnimationCompleted(key)) {
            displayedContent.value = content
            return@LaunchedEffect
        }

        if (animationDelayMs > 0) {
            delay(animationDelayMs)
        }

        // Animate markdown text using a coordinated animation
        AnimationCoordinator.shared.startAnimation {
            try {
                animation.animate(
                    content = content,
                    updateText = { displayedContent.value = it },
                    onComplete = { AnimationCoordinator.shared.setAnimationCompleted(key) },
                )
            } finally {
                // Runs in finally so the coordinator is released even when the effect is cancelled
                // by a key or content change or by leaving composition.
                AnimationCoordinator.shared.finishAnimation()
            }
        }
    }

    // Use the displayed content while animating
    val textToDisplay =
        if (animation is NoAnimation) {
            // Bypasses displayedContent so the text appears on the first frame without waiting for
            // the effect.
            content // No animation - show content directly
        } else {
            displayedContent.value // Show animated content
        }

    MarkdownText(
        markdownText = textToDisplay,
        modifier = modifier,
        textColor = textColor,
        linkTextColor = linkTextColor,
        textAlign = textAlign,
        textSize = textSize,
        fontWeight = fontWeight,
        typeface = typeface,
        lineSpacingMultiplier = lineSpacingMultiplier,
        onLinkTap = onLinkTap,
    )
}
