package ad.simula.ad.sdk.model

/** One chat message sent with a minigame request. */
data class Message(val role: String, val content: String)
