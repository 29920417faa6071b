package ad.simula.ad.sdk.character

import ad.simula.ad.sdk.model.CharacterData

/** A character offered in the selector, with an optional bundled resource and a loading flag. */
internal data class CharacterSelectorEntry(
    val data: CharacterData,
    val localRes: Int? = null,
    val loading: Boolean = false
)
