package ad.simula.ad.sdk.nativead

/** Aggregated viewability for one ad. */
data class ViewabilityStats(
    val timeToViewableMs: Long,
    val peakExposure: Float,
    val avgExposure: Float,
    val totalVisibleMs: Long,
)
