/*
 * Bundles a fixed set of invitation arguments into an object that can be called as an untyped
 * two-argument function. The fifteen captured values are read-only, so every call reuses them, and
 * only the Composer and Int given to invoke change.
 */
package ad.simula.ad.sdk.minigame

import ad.simula.ad.sdk.model.MiniGameInvitationAnimation
import ad.simula.ad.sdk.model.MiniGameInvitationTheme
import androidx.compose.runtime.Composer

// Holds the captured arguments and forwards them, with the composer and flags, to miniGameInvitation.
class MiniGameInvitationRestart(
    @JvmField val firstText: String,
    @JvmField val secondText: String,
    @JvmField val thirdText: String,
    @JvmField val fourthText: String,
    @JvmField val animation: MiniGameInvitationAnimation,
    @JvmField val theme: MiniGameInvitationTheme,
    @JvmField val flag: Boolean,
    @JvmField val longValue: Long?,
    @JvmField val firstExtra: Any?,
    @JvmField val secondExtra: Any?,
    @JvmField val firstAction: () -> Unit,
    @JvmField val secondAction: () -> Unit,
    @JvmField val changed: Int,
    @JvmField val changed1: Int,
    @JvmField val defaults: Int
) : Function2<Any?, Any?, Any?> {

    /**
     * Both parameters are typed Any? to satisfy Function2, so callers must pass a Composer first
     * and an Int second.
     */
    override fun invoke(composer: Any?, force: Any?): Any? {
        // The casts throw if composer is not a Composer, or if force is null or not an Int. The callee's
        // result is returned unchanged.
        return miniGameInvitation(firstText, secondText, thirdText, fourthText, animation, theme, flag, longValue, firstExtra, secondExtra, firstAction, secondAction, changed, changed1, defaults, composer as Composer, force as Int)
    }
}
