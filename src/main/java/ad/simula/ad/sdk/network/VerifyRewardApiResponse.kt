/*
 * Models a reward-verification reply decoded via kotlinx.serialization.
 */
package ad.simula.ad.sdk.network

import kotlinx.serialization.Serializable

/**
 * Missing fields decode as unverified with no token.
 */
@Serializable
internal data class VerifyRewardApiResponse(
    val verified: Boolean = false,
    val token: String? = null,
)
