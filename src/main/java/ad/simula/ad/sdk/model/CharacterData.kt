package ad.simula.ad.sdk.model

/**
 * A character available in an interactive ad.
 */
data class CharacterData(
    /** Unique character identifier */
    val id: String,
    /** Display name */
    val name: String,
    /** URL to character thumbnail image */
    val imageUrl: String,
    /** Display description */
    val description: String,
)
