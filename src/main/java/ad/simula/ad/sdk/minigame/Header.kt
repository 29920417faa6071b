package ad.simula.ad.sdk.minigame

/** One extra HTTP header sent with the game page request. */
data class Header(val name: String, val value: String)
