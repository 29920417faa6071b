/*
 * The estimated value of one impression, in micros of the currency.
 */
package ad.simula.ad.sdk.model

data class AdValue(
    val valueMicros: Long,
    val currencyCode: String = "USD",
) {
    companion object {
        /** A CPM is per 1,000 impressions, so one impression is worth cpm × 1,000 micros. */
        fun fromBidCpm(cpm: Double?): AdValue? =
            if (cpm == null || cpm <= 0.0) null else AdValue(Math.round(cpm * 1000))
    }
}
