/*
 * Stores three strings, four Long values, a font family, an Int, an action and a modifier, and
 * replays them to miniGameInvitationText6 whenever it is invoked. Since every field is read-only,
 * only the Composer and Int supplied per call vary.
 */
package ad.simula.ad.sdk.minigame

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily

// Holds the captured arguments and forwards them, with the composer and flags, to miniGameInvitationText6.
class MiniGameInvitationText6Restart(
    @JvmField val firstText: String,
    @JvmField val secondText: String,
    @JvmField val thirdText: String,
    @JvmField val firstValue: Long,
    @JvmField val secondValue: Long,
    @JvmField val thirdValue: Long,
    @JvmField val fourthValue: Long,
    @JvmField val fontFamily: FontFamily,
    @JvmField val intValue: Int,
    @JvmField val action: () -> Unit,
    @JvmField val modifier: Modifier,
    @JvmField val changed: Int,
    @JvmField val changed1: Int,
    @JvmField val defaults: Int
) : Function2<Any?, Any?, Any?> {

    /**
     * Callers see only Any? parameters and must still supply a Composer and then an Int.
     */
    override fun invoke(p0: Any?, p1: Any?): Any? {
        // A wrong type, or a null p1, makes the cast throw. Otherwise the callee's return value is
        // handed back unchanged.
        return miniGameInvitationText6(firstText, secondText, thirdText, firstValue, secondValue, thirdValue, fourthValue, fontFamily, intValue, action, modifier, changed, changed1, defaults, p0 as Composer, p1 as Int)
    }
}
