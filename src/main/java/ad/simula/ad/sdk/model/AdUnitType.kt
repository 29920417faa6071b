package ad.simula.ad.sdk.model

enum class AdUnitType { INTERSTITIAL, REWARDED, NATIVE }

/** An experiment the server put this load in, as its key/value pairs. */
data class AdExperiment(val values: Map<String, String>)
