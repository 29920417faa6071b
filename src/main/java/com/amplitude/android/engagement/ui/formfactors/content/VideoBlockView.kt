/*
 * Chooses between a native player and a web page for a video block by its meta.type. Either
 * Android view is wrapped in AndroidView at full width with a 16:9 shape.
 */
package com.amplitude.android.engagement.ui.formfactors.content

import android.annotation.SuppressLint
import android.net.Uri
import android.webkit.WebView
import android.widget.MediaController
import android.widget.VideoView
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.amplitude.android.engagement.types.VideoBlock

/**
 * A 16:9 video: a file url ("url" type) plays in a VideoView with media controls; an embed
 * (YouTube, Vimeo, Loom, ...) loads its page in a WebView.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun VideoBlockView(block: VideoBlock, modifier: Modifier = Modifier) {
    // Height follows width: a slot 360dp wide is 202.5dp tall.
    val videoModifier = modifier.fillMaxWidth().aspectRatio(16f / 9f)
    // Only the exact string "url" picks VideoView; any other type value goes to the WebView
    // branch.
    if (block.meta.type == "url") {
        AndroidView(
            factory = { context ->
                VideoView(context).apply {
                    setMediaController(MediaController(context).also { it.setAnchorView(this) })
                    // Nothing calls start(), so playback waits until the user starts it from the
                    // media controls.
                    setVideoURI(Uri.parse(block.meta.src))
                }
            },
            modifier = videoModifier,
        )
    } else {
        AndroidView(
            factory = { context ->
                WebView(context).apply {
                    // JavaScript is switched on for the embed page, and this is what the
                    // SetJavaScriptEnabled lint suppression on the function covers.
                    settings.javaScriptEnabled = true
                    loadUrl(block.meta.src)
                }
            },
            modifier = videoModifier,
        )
    }
}
