/*
 * Renders a mini-game invitation card from a creative: a character image beside a title, subtext
 * and a pulsing call-to-action button, plus a small close control in the top corner.
 * MiniGameInvitation resolves every style value from the optional invitation settings, falling
 * back to built-in defaults, then picks the image-left or image-right order. It passes plain
 * values down to InvitationTextContent and CharacterImage. The image-error flag lives in
 * MiniGameInvitation and is flipped by CharacterImage's error callback, so a failed load swaps in
 * the emoji fallback on the next recomposition.
 */
package ad.simula.ad.sdk.minigame

import ad.simula.ad.sdk.R
import ad.simula.ad.sdk.data.LocalAppTheme
import ad.simula.ad.sdk.data.MiniGameInvitationCreative
import ad.simula.ad.sdk.data.resolveBaseFontSize
import ad.simula.ad.sdk.data.resolveFontFamily
import ad.simula.ad.sdk.util.applyWidth
import ad.simula.ad.sdk.util.parseColor
import ad.simula.ad.sdk.util.parseDimension
import ad.simula.ad.sdk.util.percent
import ad.simula.ad.sdk.util.px
import ad.simula.ad.sdk.util.scaledSp
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.EaseInOut
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest

/**
 * Builds the card from the creative, with an optional dismiss callback and an optional anchor that
 * overrides the creative's own anchor.
 */
@Composable
internal fun MiniGameInvitation(
    creative: MiniGameInvitationCreative,
    onClick: () -> Unit,
    onDismiss: (() -> Unit)? = null,
    imageAnchor: String? = null
) {
    // May be null; every read below uses a safe call with a fallback, so a missing block still
    // yields a card with empty texts and default colors and sizes.
    val minigameInv = creative.minigameInvitation
    val widthDimension = parseDimension(minigameInv?.cardWidth, 180.percent)
    // Dimensions are turned into Int with toInt and later applied as dp, so any fractional part is
    // dropped before use.
    val cornerRadius = parseDimension(minigameInv?.cardCornerRadius, 16.px).toInt()
    val bgColor = parseColor(minigameInv?.cardBackgroundColor, Color(0xFFFFF8E1))
    val borderWidth = parseDimension(minigameInv?.cardBorderWidth, 1.px).toInt()
    val borderColor = parseColor(minigameInv?.cardBorderColor, Color(0xFFFFF59D))

    // The parameter wins over the creative's value, which wins over "left". Only the exact string
    // "right" puts the image on the right; any other value, including a typo, gives the left
    // layout.
    val charImageAnchor = imageAnchor ?: minigameInv?.charImageAnchor ?: "left"

    // Missing texts become empty strings, so the Text slots still take their spacing even when
    // blank.
    val titleText = minigameInv?.titleText ?: ""
    val subText = minigameInv?.subText ?: ""
    val ctaText = minigameInv?.ctaText ?: ""
    val titleTextColor = parseColor(minigameInv?.titleTextColor, Color(0xFF1A1A2E))
    val subTextColor = parseColor(minigameInv?.subTextColor, Color(0xFF4A4A5A))
    val ctaTextColor = parseColor(minigameInv?.ctaTextColor, Color.White)
    val ctaColor = parseColor(minigameInv?.ctaColor, Color(0xFFFF8C00))
    val closeButtonColor = parseColor(minigameInv?.closeButtonColor, Color.Black)

    // The theme can be null; the null family and size are then passed straight to the resolvers,
    // which supply the fallback values.
    val appTheme = LocalAppTheme.current
    val fontFamily = resolveFontFamily(appTheme?.fontFamily)
    val fontSize = resolveBaseFontSize(appTheme?.fontSize)
    // An empty URL makes CharacterImage skip the network request and show the emoji instead.
    val charImage = minigameInv?.charImage ?: ""
    val charImageCornerRadius = parseDimension(minigameInv?.charImageCornerRadius, 8.px).toInt()

    // Remembered without a key, so once an image load fails the fallback stays for as long as this
    // composable remains in composition.
    var imageError by remember { mutableStateOf(false) }

    // Both offset lambdas return the full height, so the card slides by exactly its own height.
    AnimatedVisibility(
        visible = true,
        enter = slideInVertically(initialOffsetY = { it }) + fadeIn(),
        exit = slideOutVertically(targetOffsetY = { it }) + fadeOut()
    ) {
        // Width is applied before the 8dp horizontal padding, so the painted card is 16dp narrower
        // than the parsed width. Shadow comes before clip so it is drawn around the rounded shape
        // instead of being cut off, and clip comes before background so the fill follows the
        // corners.
        Box(
            modifier = applyWidth(Modifier, widthDimension)
                .padding(horizontal = 8.dp)
                .height(120.dp)
                .shadow(24.dp, RoundedCornerShape(cornerRadius.dp))
                .clip(RoundedCornerShape(cornerRadius.dp))
                .background(bgColor)
                .border(borderWidth.dp, borderColor, RoundedCornerShape(cornerRadius.dp)),
            contentAlignment = Alignment.TopStart
        ) {
            Row(
                modifier = Modifier
                    .height(120.dp),
                verticalAlignment = Alignment.CenterVertically,

                horizontalArrangement = if (charImageAnchor == "right") Arrangement.Start else Arrangement.End
            ) {
                // The two branches hold the same pair of children in opposite order. The text
                // column always gets weight(1f), so it takes whatever width the fixed 120dp image
                // leaves.
                if (charImageAnchor == "right") {
                    InvitationTextContent(
                        titleText,
                        subText,
                        ctaText,
                        titleTextColor,
                        subTextColor,
                        ctaTextColor,
                        ctaColor,
                        fontFamily,
                        fontSize,
                        {
                            // A CTA tap first runs the dismiss callback, if any, and then onClick,
                            // so the host sees the dismissal before the click.
                            onDismiss?.invoke()
                            onClick()
                        },
                        Modifier.weight(1f)
                    )
                    // The image gets end padding here and start padding in the other branch, so in
                    // both layouts the gap sits on the card's outer edge.
                    CharacterImage(
                        charImage,
                        imageError,
                        { imageError = true },
                        charImageCornerRadius,
                        Modifier.padding(end = 16.dp)
                    )
                } else {
                    CharacterImage(
                        charImage,
                        imageError,
                        { imageError = true },
                        charImageCornerRadius,
                        Modifier.padding(start = 16.dp)
                    )
                    InvitationTextContent(
                        titleText,
                        subText,
                        ctaText,
                        titleTextColor,
                        subTextColor,
                        ctaTextColor,
                        ctaColor,
                        fontFamily,
                        fontSize,
                        {
                            onDismiss?.invoke()
                            onClick()
                        },
                        Modifier.weight(1f)
                    )
                }
            }

            // The close control is declared after the Row in the same Box, so it draws on top of
            // the content at the top-end corner and takes taps there first. It uses a remembered
            // interaction source with no indication, so tapping it shows no ripple.
            val closeInteraction = remember { MutableInteractionSource() }
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(8.dp)
                    .size(24.dp)
                    .clickable(
                        interactionSource = closeInteraction,
                        indication = null
                    ) { onDismiss?.invoke() },
                contentAlignment = Alignment.Center
            ) {
                // The close glyph's color is drawn at 40% alpha, whatever alpha the configured
                // color carries.
                Text(
                    text = "✕",
                    color = closeButtonColor.copy(alpha = 0.4f),
                    fontSize = 16.sp
                )
            }
        }
    }
}

/**
 * Lays out the title, subtext and animated CTA pill in a vertically centered column; the caller's
 * onClick is bound only to the pill.
 */
@Composable
private fun InvitationTextContent(
    title: String,
    sub: String,
    cta: String,
    titleColor: Color,
    subColor: Color,
    ctaTextColor: Color,
    ctaColor: Color,
    fontFamily: FontFamily,
    fontSize: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(modifier = modifier, verticalArrangement = Arrangement.Center) {
        // The title is 3 units above the base size but never below 14. For example, a base of 12
        // gives max(14, 15) = 15, with line height 15 × 1.25 = 18.75, both through scaledSp.
        Text(
            text = title,
            color = titleColor,
            fontSize = maxOf(14, fontSize + 3).scaledSp,
            fontWeight = FontWeight.Bold,
            fontFamily = fontFamily,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            lineHeight = maxOf(14, fontSize + 3).scaledSp * 1.25f
        )
        Spacer(modifier = Modifier.height(4.dp))
        // The subtext uses the base size with the same floor of 14, so a base of 12 gives 14 and a
        // line height of 14 × 1.3 = 18.2.
        Text(
            text = sub,
            color = subColor,
            fontSize = maxOf(14, fontSize).scaledSp,
            fontFamily = fontFamily,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            lineHeight = maxOf(14, fontSize).scaledSp * 1.3f
        )
        Spacer(modifier = Modifier.height(8.dp))

        // CTA Button with pulsating scale animation
        val ctaInteraction = remember { MutableInteractionSource() }
        // The transition runs for as long as the column is composed, so the pulse never stops on
        // its own.
        val infiniteTransition = rememberInfiniteTransition()
        // Eases from 1 to 1.05 over 1000 ms and then reverses, so one full grow-and-shrink cycle
        // takes 2 seconds.
        val scale by infiniteTransition.animateFloat(
            initialValue = 1f,
            targetValue = 1.05f,
            animationSpec = infiniteRepeatable(
                animation = tween(1000, easing = EaseInOut),
                repeatMode = RepeatMode.Reverse
            )
        )

        // Padding comes after clickable, so the padded area also responds to taps and shows the
        // ripple. With 48dp height and 12dp vertical padding, 24dp is left for the label row.
        Box(
            modifier = Modifier
                .scale(scale)
                .height(48.dp)
                .shadow(8.dp, RoundedCornerShape(24.dp))
                .clip(RoundedCornerShape(24.dp))
                .background(ctaColor)
                .clickable(
                    interactionSource = ctaInteraction,
                    indication = ripple()
                ) { onClick() }
                .padding(horizontal = 16.dp, vertical = 12.dp),
            contentAlignment = Alignment.Center
        ) {
            Row {
                Text(
                    text = cta,
                    color = ctaTextColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = fontFamily
                )
                Spacer(modifier = Modifier.width(4.dp))
                // The arrow is tinted with the CTA text color, so it always matches the label.
                Image(
                    painter = painterResource(R.drawable.ic_arrow_right),
                    contentDescription = null,
                    contentScale = ContentScale.Fit,
                    modifier = Modifier.size(12.dp),
                    colorFilter = ColorFilter.tint(ctaTextColor)
                )
            }
        }
    }
}

/**
 * Shows a 120dp square character image loaded with Coil, or a rocket emoji when the URL is empty
 * or the caller reports an earlier error.
 */
@Composable
internal fun CharacterImage(
    url: String,
    error: Boolean,
    onError: () -> Unit,
    cornerRadius: Int,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier
            .size(120.dp)
            .bottomPadding(0.dp),
        contentAlignment = Alignment.BottomCenter
    ) {
        // The error flag belongs to the caller. When onError fires, the caller sets it, and the
        // recomposition lands in the emoji branch without a second request.
        if (url.isNotEmpty() && !error) {
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(url)
                    .crossfade(true)
                    .build(),
                contentDescription = "Character",
                contentScale = ContentScale.Fit,
                modifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(cornerRadius.dp)),
                onError = { onError() }
            )
        } else {
            // Fallback emoji if no image or error
            Text(
                text = "🚀",
                fontSize = 48.sp,
                modifier = Modifier.bottomPadding(8.dp)
            )
        }
    }
}

/**
 * Shorthand that adds padding only to the bottom edge of the receiver.
 */
private fun Modifier.bottomPadding(padding: Dp): Modifier {
    return this.padding(bottom = padding)
}
