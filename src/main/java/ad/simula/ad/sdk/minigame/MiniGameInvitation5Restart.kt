/*
 * Captures the full argument set for miniGameInvitation5 and replays it each time it is invoked as
 * a two-argument function. The stored values never change after construction, so repeated calls
 * differ only in the Composer and Int they are given.
 */
package ad.simula.ad.sdk.minigame

import ad.simula.ad.sdk.model.MiniGameInvitationAnimation
import ad.simula.ad.sdk.model.MiniGameInvitationTheme
import androidx.compose.runtime.Composer

// Holds the captured arguments and forwards them, with the composer and flags, to miniGameInvitation5.
class MiniGameInvitation5Restart(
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
     * Both parameters are untyped to match Function2<Any?, Any?, Any?>, so the expected types are
     * checked only by the casts below.
     */
    override fun invoke(composer: Any?, force: Any?): Any? {
        // Passing anything other than a Composer in composer, or a non-null Int in force, fails at the
        // cast. Otherwise the callee's result passes straight through.
        return miniGameInvitation5(firstText, secondText, thirdText, fourthText, animation, theme, flag, longValue, firstExtra, secondExtra, firstAction, secondAction, changed, changed1, defaults, composer as Composer, force as Int)
    }
}
