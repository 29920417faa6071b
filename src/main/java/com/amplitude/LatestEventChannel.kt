/*
 * Holds a single-slot channel and, on creation, starts a TaskQueueRunner for this instance on the
 * main dispatcher within the given scope.
 */
package com.amplitude

import com.amplitude.android.sessionreplay.ReplayScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

internal class LatestEventChannel(
    coroutineScope: ReplayScope,
    val logger: SessionLogger
) {
    /**
     * With capacity 1 and DROP_LATEST, a send made while an item is still waiting discards the new
     * item and keeps the waiting one.
     */
    val events = Channel<Any>(capacity = 1, onBufferOverflow = BufferOverflow.DROP_LATEST)
    
    init {
        coroutineScope.launch(Dispatchers.Main) {
            TaskQueueRunner(this@LatestEventChannel)
        }
    }
}
