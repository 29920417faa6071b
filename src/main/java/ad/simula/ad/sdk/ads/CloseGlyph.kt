package ad.simula.ad.sdk.ads

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

/** The ✕ of the ad screens' close controls. */
@Composable
internal fun CloseGlyph() {
    Text(text = "✕", color = Color.White, fontSize = 18.sp)
}
