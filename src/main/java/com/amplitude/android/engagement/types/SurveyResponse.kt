package com.amplitude.android.engagement.types

/**
 * Checks if a response is incomplete (missing or empty/whitespace-only)
 * @param blockId The ID of the block to check
 * @return true if no response exists for the block or the response value is blank, false otherwise
 */
public fun SurveyResponse?.isIncomplete(blockId: String?): Boolean {
    // Null checks run first, so a null response or null block ID counts as incomplete. Only text
    // responses are checked for blank content. Every other type counts as complete once its block
    // ID matches.
    return this == null || blockId == null || !this.hasResponse(blockId) || when (this) {
        is SurveyResponseText -> this.value.trim().isBlank()
        else -> false
    }
}

/**
 * Gets a text response value for a given block ID
 * @param blockId The ID of the block to get the response value for
 * @return The response value if present, null otherwise
 */
public fun SurveyResponse?.getTextValue(blockId: String): String? {
    // With a null receiver, null != blockId is true, so this one check covers both a missing
    // response and a response to another block.
    if (this?.blockId != blockId) return null
    // A response of a different subtype yields null even when the block ID matches.
    return (this as? SurveyResponseText)?.stringResponse
}

/**
 * Gets a select response value for a given block ID
 * @param blockId The ID of the block to get the response value for
 * @return The response item if present, null otherwise
 */
public fun SurveyResponse?.getSelectValue(blockId: String): SurveyResponseItem? {
    if (this?.blockId != blockId) return null
    return (this as? SurveyResponseSelect)?.let {
        SurveyResponseItem(it.index, it.value, it.otherText)
    }
}

/**
 * Gets multi-select response values for a given block ID
 * @param blockId The ID of the block to get the response values for
 * @return The response items if present, null otherwise
 */
public fun SurveyResponse?.getMultiSelectValues(blockId: String): SurveyResponseItems? {
    if (this?.blockId != blockId) return null
    return (this as? SurveyResponseMultiSelect)?.let {
        SurveyResponseItems(it.indexList, it.textList, it.otherText)
    }
}

/**
 * Gets a number response value for a given block ID
 * @param blockId The ID of the block to get the response value for
 * @return The response value if present, null otherwise
 */
public fun SurveyResponse?.getNumberValue(blockId: String): Int? {
    if (this?.blockId != blockId) return null
    return (this as? SurveyResponseNumber)?.value
}

/**
 * Gets an emoji response value for a given block ID
 * @param blockId The ID of the block to get the response value for
 * @return The response value and its string response if present, null otherwise
 */
public fun SurveyResponse?.getEmojiValue(blockId: String): Pair<Int, String>? {
    if (this?.blockId != blockId) return null
    // The first value is the numeric rating and the second is its string form.
    return (this as? SurveyResponseEmoji)?.let {
        Pair(it.value, it.stringResponse)
    }
}

/**
 * Gets an NPS response value for a given block ID
 * @param blockId The ID of the block to get the response value for
 * @return The response value if present, null otherwise
 */
public fun SurveyResponse?.getNPSValue(blockId: String): Int? {
    if (this?.blockId != blockId) return null
    return (this as? SurveyResponseNPS)?.value
}

// Helper function to check if a response exists for a given block ID
private fun SurveyResponse?.hasResponse(blockId: String): Boolean {
    // A null receiver gives false, because blockId here is never null.
    return this?.blockId == blockId
}
