package com.amplitude.android.engagement.ui.formfactors

/**
 * Reveals text over time: onUpdate gets each frame's text, onFinished runs once after the last.
 */
interface TextAnimation {
    suspend fun animate(text: String, onUpdate: (String) -> Unit, onFinished: suspend () -> Unit)
}

/**
 * Shows the whole text at once.
 */
object NoAnimation : TextAnimation {
    override suspend fun animate(text: String, onUpdate: (String) -> Unit, onFinished: suspend () -> Unit) {
        onUpdate(text)
        onFinished()
    }
}

enum class TextAnimationType {
    NONE,
    TYPEWRITER,
    ;

    companion object {
        /**
         * Case-insensitive; null or an unknown name gives NONE.
         */
        fun fromString(value: String?): TextAnimationType =
            entries.firstOrNull { it.name.equals(value, ignoreCase = true) } ?: NONE
    }
}

object TextAnimationFactory {
    fun createAnimation(type: TextAnimationType): TextAnimation =
        when (type) {
            TextAnimationType.NONE -> NoAnimation
            TextAnimationType.TYPEWRITER -> TypewriterAnimation()
        }
}

/**
 * A markdown link `[label](url)`; endIndex is the index just past its closing parenthesis.
 */
internal data class ParsedLink(val label: String, val url: String, val endIndex: Int)
