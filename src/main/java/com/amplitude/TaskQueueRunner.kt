/*
 * Runs the queued tasks from the channel in order, pausing 100 ms after each task that succeeds. A
 * task that throws is logged and the loop continues until the channel closes.
 */
package com.amplitude

import kotlinx.coroutines.delay

internal class TaskQueueRunner(private val latest: LatestEventChannel) {
    suspend fun run() {
        for (takeNext in latest.events) {
            try {
                takeNext.invoke()
                delay(100L)
            } catch (e: Throwable) {
                latest.logger.logException(e, EmptyCompletionCallback)
            }
        }
    }
}
