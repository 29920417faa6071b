/*
 * Stores InvitationTextContent's arguments (three texts, four colours as Long bits, a font family,
 * the base font size, the CTA action and a modifier), and replays them to miniGameInvitationText6
 * whenever it is invoked. Since every field is read-only, only the Composer and Int supplied per
 * call vary.
 */
package ad.simula.ad.sdk.minigame

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily

// Holds the captured arguments and forwards them, with the composer and flags, to miniGameInvitationText6.
class MiniGameInvitationText6Restart(
    @JvmField val title: String,
    @JvmField val sub: String,
    @JvmField val cta: String,
    @JvmField val titleColor: Long,
    @JvmField val subColor: Long,
    @JvmField val ctaTextColor: Long,
    @JvmField val ctaColor: Long,
    @JvmField val fontFamily: FontFamily,
    @JvmField val fontSize: Int,
    @JvmField val onClick: () -> Unit,
    @JvmField val modifier: Modifier,
    @JvmField val changed: Int,
    @JvmField val changed1: Int,
    @JvmField val defaults: Int
) : Function2<Any?, Any?, Any?> {

    /**
     * Callers see only Any? parameters and must still supply a Composer and then an Int.
     */
    override fun invoke(composer: Any?, force: Any?): Any? {
        // A wrong type, or a null force, makes the cast throw. Otherwise the callee's return value is
        // handed back unchanged.
        return miniGameInvitationText6(title, sub, cta, titleColor, subColor, ctaTextColor, ctaColor, fontFamily, fontSize, onClick, modifier, changed, changed1, defaults, composer as Composer, force as Int)
    }
}
