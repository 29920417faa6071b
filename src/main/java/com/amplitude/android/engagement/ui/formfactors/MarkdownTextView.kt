/*
 * Renders a markdown string in an Android TextView hosted inside Compose. The factory block runs
 * once and sets the fixed style: size, color, alignment, typeface and weight. The update block
 * runs on each recomposition and does its steps in order. Markwon renders the markdown, Linkify
 * adds spans for bare web URLs, then spacing and gravity are applied again. When onLinkTap is
 * given, every URLSpan is swapped for a LinkTapURLSpan that carries the span's url and the
 * callback.
 */
package com.amplitude.android.engagement.ui.formfactors

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import android.text.util.Linkify
import android.util.Patterns
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.text.util.LinkifyCompat
import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.Markwon
import io.noties.markwon.MarkwonSpansFactory
import io.noties.markwon.core.CorePlugin
import io.noties.markwon.ext.strikethrough.StrikethroughPlugin
import io.noties.markwon.ext.tables.TablePlugin
import io.noties.markwon.ext.tasklist.TaskListPlugin
import io.noties.markwon.linkify.LinkifyPlugin
import org.commonmark.node.Link

@Composable
fun MarkdownText(
    markdown: String,
    modifier: Modifier,
    textColor: Color,
    linkTextColor: Color,
    textAlign: Int,
    textSize: Float,
    fontWeight: FontWeight,
    typeface: Typeface?,
    lineSpacingMultiplier: Float = 1.5f,
    onLinkTap: ((String) -> Unit)?,
    maxLines: Int = Int.MAX_VALUE,
) {
    val context = LocalContext.current

    AndroidView(
        factory = { ctx ->
            TextView(ctx).apply {
                setTextSize(textSize)
                setTextColor(textColor.toArgb())
                setTextAlignment(textAlign)
                // Also applied in update, because setting new text there can be followed by
                // different arguments on recomposition.
                applyLineSpacingAndGravity(this, textSize, lineSpacingMultiplier, textAlign, ctx.resources.displayMetrics.density)
                movementMethod = LinkMovementMethod.getInstance()
                setLinksClickable(true)
                setLinkTextColor(linkTextColor.toArgb())
                setTypeface(typeface)
                setMaxLines(maxLines)

                // From API 28 Typeface.create takes the exact numeric weight. Older versions only
                // have NORMAL or BOLD, so 400 maps to NORMAL and 600 maps to BOLD.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    this.setTypeface(Typeface.create(this.typeface, fontWeight.weight, false))
                } else {
                    setTypeface(this.typeface, if (fontWeight.weight < 500) Typeface.NORMAL else Typeface.BOLD)
                }
            }
        },
        modifier = modifier,
        update = { textView ->
            getMarkwon(context, linkTextColor).setMarkdown(textView, markdown)

            // The pattern form adds web links as WEB_URLS does and keeps the markdown's own link spans.
            LinkifyCompat.addLinks(textView, Patterns.WEB_URL, "http://", arrayOf("https://", "rtsp://"), Linkify.sUrlMatchFilter, null)

            applyLineSpacingAndGravity(textView, textSize, lineSpacingMultiplier, textAlign, context.resources.displayMetrics.density)

            onLinkTap?.let {
                (textView.text as? Spanned)?.let { spanned ->
                    val urlSpans = spanned.getSpans(0, spanned.length, URLSpan::class.java)
                    // Spans are read after Linkify has run, so both markdown links and bare URLs
                    // are rerouted. The text is only replaced when at least one span exists.
                    if (urlSpans.isNotEmpty()) {
                        val modifiedText = spanned.replaceUrlSpansWithLinkTap(urlSpans, it)
                        textView.text = modifiedText
                    }
                }
            }
        },
    )
}

/**
 * Returns a copy of the text with each given URLSpan replaced by a LinkTapURLSpan over the same
 * range and with the same flags.
 */
private fun Spanned.replaceUrlSpansWithLinkTap(
    urlSpans: Array<URLSpan>,
    onLinkTap: (String) -> Unit,
): SpannableStringBuilder {
    val spannable = SpannableStringBuilder(this)
    urlSpans.forEach { span ->
        spannable.removeSpan(span)
        // Start, end and flags are read from the original text, not the copy. The span was just
        // removed from the copy, so the copy would no longer report its position.
        spannable.setSpan(
            LinkTapURLSpan(span.url, onLinkTap),
            this.getSpanStart(span),
            this.getSpanEnd(span),
            this.getSpanFlags(span),
        )
    }
    return spannable
}

private fun applyLineSpacingAndGravity(
    textView: TextView,
    textSize: Float,
    lineSpacingMultiplier: Float,
    textAlign: Int,
    density: Float,
) {
    textView.setLineSpacing(0f, lineSpacingMultiplier)
    // The minimum height fits one line at the given spacing, for example 16 × 2.0 density × 1.5 =
    // 48 px.
    textView.minHeight = (textSize * density * lineSpacingMultiplier).toInt()

    // CENTER centers on both axes. VIEW_END maps to end gravity, centered vertically. Any other
    // value, START included, maps to start gravity, centered vertically.
    when (textAlign) {
        View.TEXT_ALIGNMENT_CENTER -> textView.gravity = Gravity.CENTER
        View.TEXT_ALIGNMENT_VIEW_END -> textView.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        else -> textView.gravity = Gravity.START or Gravity.CENTER_VERTICAL
    }
}

/**
 * Builds a new Markwon instance on every call, and MarkdownText calls it on each update.
 * LinkifyPlugin turns bare web URLs into links while the markdown is parsed.
 */
fun getMarkwon(context: Context, linkColor: Color) = Markwon.builder(context)
    .usePlugin(CorePlugin.create())
    .usePlugin(TablePlugin.create(context))
    .usePlugin(TaskListPlugin.create(context))
    .usePlugin(StrikethroughPlugin.create())
    .usePlugin(LinkifyPlugin.create(Linkify.WEB_URLS))
    .usePlugin(object : AbstractMarkwonPlugin() {
        override fun configureSpansFactory(builder: MarkwonSpansFactory.Builder) {
            // Adds a color span to each markdown Link node alongside its existing link spans, so
            // markdown links take linkColor.
            builder.appendFactory(Link::class.java) { _, _ ->
                arrayOf(ForegroundColorSpan(linkColor.toArgb()))
            }
        }
    })
    .build()
