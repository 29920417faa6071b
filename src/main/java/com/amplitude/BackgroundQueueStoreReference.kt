/*
 * Forwards each batch of events it is called with to the replay scope's background queue storage.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.ReplayScope

private class BackgroundQueueStoreReference(private val replayScope: ReplayScope) :
    (List<Any?>) -> Unit {
    override fun invoke(events: List<Any?>) {
        replayScope.storeEventsForSessionInBackgroundQueue(
            events
        )
    }
}
