package com.amplitude.android.engagement.ui.formfactors

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive

/**
 * A Typewriter style animation that reveals markdown-compatible text character-by-character.
 *
 * Markdown links stay well-formed while their labels are revealed.
 *
 * @param timeIntervalMs Delay in milliseconds between each frame.
 */
class TypewriterAnimation(private val timeIntervalMs: Long = 80L) : TextAnimation {
    override suspend fun animate(text: String, onUpdate: (String) -> Unit, onFinished: suspend () -> Unit) {
        if (text.isEmpty()) {
            onUpdate(text)
            onFinished()
            return
        }
        // For "Hi [ab](u)" the count is 5. At i = 4 the frame is "Hi [a](u)", so the url appears
        // whole once its label starts.
        val charCount = visibleCharacterCount(text)
        // The inclusive range gives charCount + 1 frames, starting with an empty string. Skipping
        // the delay after the last frame lets onFinished run at once.
        for (i in 0..charCount) {
            // Bail if the coroutine is cancelled.
            currentCoroutineContext().ensureActive()
            onUpdate(markdownSafePrefix(text, i))
            if (i < charCount) {
                delay(timeIntervalMs)
            }
        }

        onFinished()
    }

    /**
     * Parses a markdown link starting at [index] in [text].
     *
     * Returns a [ParsedLink] if a valid `[label](url)` pattern is found at
     * [index], or null otherwise.
     */
    private fun parseLink(text: String, index: Int): ParsedLink? {
        if (index >= text.length || text[index] != '[') return null
        // The label ends at the first ']' and the url at the first ')' after it.
        val labelClose = text.indexOf(']', index)
        // Any '[' not followed by "](" and a closing ')' is counted as a plain character.
        if (labelClose == -1 || labelClose + 1 >= text.length || text[labelClose + 1] != '(') return null
        val urlClose = text.indexOf(')', labelClose + 2)
        if (urlClose == -1) return null
        val label = text.substring(index + 1, labelClose)
        val url = text.substring(labelClose + 2, urlClose)
        return ParsedLink(label, url, urlClose + 1)
    }

    /**
     * Returns the total number of animatable characters in [text]. Plain characters
     * count as 1, and link labels count as their label length (url is hidden).
     */
    private fun visibleCharacterCount(text: String): Int {
        var totalCharacters = 0
        var i = 0
        while (i < text.length) {
            val link = parseLink(text, i)
            if (link != null) {
                totalCharacters += link.label.length
                i = link.endIndex
            } else {
                totalCharacters += 1
                i++
            }
        }
        return totalCharacters
    }

    /**
     * Returns a markdown-safe prefix of [text] revealing up to [visibleCount]
     * characters. A markdown link is either emitted with its full label
     * (`[label](url)`), with a partial label (`[lab](url)`), or not at all.
     */
    private fun markdownSafePrefix(text: String, visibleCount: Int): String {
        val result = StringBuilder()
        var remaining = visibleCount
        var i = 0
        while (i < text.length && remaining > 0) {
            val link = parseLink(text, i)
            if (link != null) {
                val visiblePart = link.label.take(remaining)
                // Only an empty label gets here, because the loop keeps remaining above zero. Such
                // a link is dropped, matching its zero count.
                if (visiblePart.isNotEmpty()) {
                    result.append('[').append(visiblePart).append("](${link.url})")
                    remaining -= visiblePart.length
                }
                i = link.endIndex
            } else {
                result.append(text[i])
                remaining--
                i++
            }
        }
        return result.toString()
    }
}
