/*
 * Formats a user property entry as key: value, with the value in its JSON text form.
 */
package com.amplitude.android.engagement.ui.debug

import kotlinx.serialization.json.JsonElement

internal object UserPropertiesEntryText : (Map.Entry<String, JsonElement>) -> CharSequence {
    override fun invoke(entry: Map.Entry<String, JsonElement>): CharSequence = "${entry.key}: ${entry.value}"
}
