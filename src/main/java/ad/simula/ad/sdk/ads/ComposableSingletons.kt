/*
 * Holds composable lambdas for the interstitial screen as object fields, so each is created once
 * and every caller shares it.
 */
package ad.simula.ad.sdk.ads

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/** Reusable composable lambdas of the interstitial screen. */
internal object ComposableSingletons {
  val closeGlyph: @Composable () -> Unit = { CloseGlyph() }

  /**
   * Renders the same close glyph as closeGlyph.
   */
  val secondCloseGlyph: @Composable () -> Unit = { CloseGlyph() }

  /** Label of the CTA button. */
  val ctaLabel: @Composable RowScope.() -> Unit = { Text("GET", fontWeight = FontWeight.Bold) }
}
