/*
 * Close button settings; by default there is no delay, the treatment is hidden, placement is top
 * right and the progress bar is white.
 */
package ad.simula.ad.sdk.model

data class CloseBehavior(
    val delaySeconds: Int = 0,
    val treatment: CloseTreatment = CloseTreatment.HIDDEN,
    val position: ClosePosition = ClosePosition.TOP_RIGHT,
    val progressBarColor: String = "#FFFFFF",
)
