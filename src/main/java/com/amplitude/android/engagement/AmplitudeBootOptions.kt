package com.amplitude.android.engagement

import com.amplitude.core.events.BaseEvent

/**
 * Boot configuration — pass the initial user identity + any per-boot overrides.
 *
 * Call [AmplitudeEngagement.boot] to start (or re-initialize with a different user).
 */
data class AmplitudeBootOptions(
    /** The user object (see [AmplitudeEndUser]). Use this when you
     *  already have an [AmplitudeEndUser] value. */
    val user: AmplitudeEndUser,

    /**
     * Optional array of event-callback functions.
     *
     * ```kotlin
     * AmplitudeEngagement.boot(
     *     AmplitudeBootOptions(
     *         user = AmplitudeEndUser(userId = "user-123"),
     *         integrations = arrayOf { event ->
     *             Log.d("Eng", "track: ${event.eventType ?: ""}")
     *         },
     *     ),
     * )
     * ```
     */
    val integrations: Array<(BaseEvent) -> Unit> = emptyArray(),

    /**
     * Configure the interval (in seconds) for auto-refreshing guides and surveys from the server.
     * @default 0
     */
    val autoRefreshIntervalSeconds: Int = 0,
) {
    /**
     * Secondary convenience constructor — lifts flat `userId` / `deviceId` / `userProperties`
     * arguments into an [AmplitudeEndUser] and routes them to the primary constructor. Call
     * sites can use either form:
     *
     * - **Flat** (common case): `AmplitudeBootOptions(userId = "u-123",
     *   userProperties = mapOf("plan" to "pro"))`.
     * - **Object** (when you already hold an [AmplitudeEndUser]):
     *   `AmplitudeBootOptions(user = myEndUser)`.
     */
    constructor(
        userId: String? = null,
        deviceId: String? = null,
        integrations: Array<(BaseEvent) -> Unit> = emptyArray(),
        userProperties: Map<String, Any> = mapOf(),
        autoRefreshIntervalSeconds: Int = 0,
    ) : this(
        user = AmplitudeEndUser(
            userId = userId,
            deviceId = deviceId,
            userProperties = userProperties,
        ),
        integrations = integrations,
        autoRefreshIntervalSeconds = autoRefreshIntervalSeconds,
    )

    // Arrays are compared by content rather than by reference.
    override fun equals(other: Any?): Boolean {
        // Same instance short-circuits before any field is compared.
        if (this === other) return true
        // The exact runtime class must match; a null other also fails here, so the cast below
        // cannot fail.
        if (javaClass != other?.javaClass) return false

        other as AmplitudeBootOptions

        if (user != other.user) return false
        // Compares element by element, so options built from the same function instances in the
        // same order are equal even when the arrays are different objects. A separately created
        // lambda generally compares unequal.
        if (!integrations.contentEquals(other.integrations)) return false
        return autoRefreshIntervalSeconds == other.autoRefreshIntervalSeconds
    }

    /**
     * Must stay consistent with equals, so the array is hashed by content and equal options give
     * equal hashes. With user hash h, the result is 31*(31*h + contentHash) +
     * autoRefreshIntervalSeconds.
     */
    override fun hashCode(): Int {
        var result = user.hashCode()
        result = 31 * result + integrations.contentHashCode()
        result = 31 * result + autoRefreshIntervalSeconds
        return result
    }
}
