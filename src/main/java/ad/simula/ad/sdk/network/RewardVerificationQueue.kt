/*
 * Keeps pending reward verifications in a VerificationStore and drains them one at a time against
 * a RewardVerifier. Every store read-modify-write and the processing flag sit behind one mutex, so
 * concurrent queue, trigger and drain calls never interleave their saves. A drain takes a
 * snapshot, verifies due entries in order and stops at the first transient failure. It then
 * persists evictions in one save and may launch another drain. Result callbacks live only in
 * memory, keyed by serveId.
 */
package ad.simula.ad.sdk.network

import ad.simula.ad.sdk.core.simulaScope
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Durable queue for reward impressions that need backend verification.
 *
 *  1. [queue] persists the pending verification before any network call.
 *  2. [processQueue] drains the queue — verifies against the backend, skipping entries still in backoff.
 *  3. Verified or permanently rejected entries are evicted from the queue.
 *  4. Transient failures bump the entry's retry count and backoff timestamp.
 *  5. [trigger] resumes work persisted by earlier runs.
 *
 * Duplicate serveIds are ignored — re-verification happens only via [processQueue].
 */
internal class RewardVerificationQueue(
    private val store: VerificationStore,
    private val verifier: RewardVerifier,
    private val clock: () -> Long = System::currentTimeMillis,
    private val scope: CoroutineScope = simulaScope,
) {
    /**
     * kotlinx Mutex is not reentrant, so code holding it must never call anything that takes it
     * again.
     */
    private val mutex = Mutex()
    /**
     * Guarantees a single drain at a time; a rejected caller relies on the running drain's final
     * re-check to pick up its work.
     */
    private var isProcessing = false
    /**
     * A second queue call with the same serveId replaces the earlier callback even though the
     * entry itself is ignored; each callback is removed once invoked.
     */
    private val activeCallbacks = ConcurrentHashMap<String, (Result<String>) -> Unit>()

    /**
     * Enqueue a reward verification for later processing. Persists the entry in the
     * background, then runs [processQueue].
     *
     * @param serveId Unique serve identifier from the ad impression.
     * @param sessionId Session ID for the backend verification call.
     * @param elapsedPlayTime Elapsed play time reported to the verifier.
     * @param adUnitId Ad unit ID sent with the verification.
     * @param onResult Optional callback invoked with the verification result.
     */
    fun queue(
        serveId: String,
        sessionId: String,
        elapsedPlayTime: Double,
        adUnitId: String = "",
        onResult: ((Result<String>) -> Unit)? = null,
    ) {
        // Registered before the launch, so whichever drain verifies this serveId finds the
        // callback.
        if (onResult != null) activeCallbacks[serveId] = onResult
        scope.launch {
            mutex.withLock {
                val current = store.load().toMutableList()
                // A duplicate keeps its existing retry count and timestamp, so it gets no fresh
                // attempt.
                if (current.none { it.serveId == serveId }) {
                    current.add(
                        PendingVerification(
                            serveId = serveId,
                            sessionId = sessionId,
                            elapsedPlayTime = elapsedPlayTime,
                            retryCount = 0,
                            lastAttemptTimestamp = 0,
                            adUnitId = adUnitId,
                        ),
                    )
                    store.save(current)
                }
            }
            // Called after the lock is released, because processQueue takes the same mutex itself.
            processQueue()
        }
    }

    /** Fire-and-forget trigger for [processQueue]. */
    fun trigger() {
        scope.launch { processQueue() }
    }

    private suspend fun processQueue() {
        mutex.withLock {
            // withLock is inline, so this return leaves processQueue and still releases the lock.
            if (isProcessing) return
            isProcessing = true
        }

        // Successfully verified or permanently rejected — evicted from the queue.
        val removedServeIds = mutableSetOf<String>()
        // Set when we broke early on a transient failure — changes re-drain's exit condition.
        var bailedForBackoff = false
        // serveIds in the drain's snapshot; any other entry was queued while the drain ran.
        val snapshotIds = mutableSetOf<String>()

        // Evicts finished entries, releases isProcessing and reports whether any entry is
        // already due for another pass.
        suspend fun reDrain(): Boolean = withContext(NonCancellable) {
            // NonCancellable ensures evictions are saved and isProcessing is reset even when the
            // scope is cancelled; otherwise the flag could stay true and block every later drain.
            mutex.withLock {
                if (removedServeIds.isNotEmpty()) {
                    // Reloads instead of reusing the snapshot, so entries queued during the drain
                    // survive the filter.
                    val currentQueue = store.load()
                    store.save(currentQueue.filter { it.serveId !in removedServeIds })
                }
                isProcessing = false
                // True means some entry is already due, for example one queued mid-drain. After a
                // transient failure only entries queued mid-drain count.
                val now = clock()
                store.load().any {
                    (!bailedForBackoff || it.serveId !in snapshotIds) &&
                        now - it.lastAttemptTimestamp >= rewardVerificationBackoffMs(it.retryCount)
                }
            }
        }

        try {
            // Snapshot the queue; entries still in backoff are skipped.
            var working = mutex.withLock { store.load() }.also { list -> list.mapTo(snapshotIds) { it.serveId } }
            while (true) {
                val now = clock()
                // Example: lastAttemptTimestamp 10_000 with a backoff of 5_000 for its retry count
                // becomes eligible once now reaches 15_000.
                val entry = working.firstOrNull { e ->
                    e.serveId !in removedServeIds &&
                        now - e.lastAttemptTimestamp >= rewardVerificationBackoffMs(e.retryCount)
                } ?: break
                var callbackResult: Result<String>
                try {
                    val tx = verifier.verify(
                        serveId = entry.serveId,
                        sessionId = entry.sessionId,
                        elapsedPlayTime = entry.elapsedPlayTime,
                        adUnitId = entry.adUnitId,
                    )
                    // Evictions are only collected here and written in a single save by reDrain.
                    removedServeIds.add(entry.serveId)
                    callbackResult = Result.success(tx)
                } catch (e: Exception) {
                    // Permanent errors are evicted like successes, but the callback receives the
                    // failure.
                    if (isPermanentVerificationError(e)) {
                        removedServeIds.add(entry.serveId)
                    } else {
                        // recordAttempt reads the clock again, so the persisted timestamp can be
                        // slightly later than the snapshot's now.
                        recordAttempt(entry.serveId)
                        // Mirror the persisted backoff bump in the snapshot.
                        working = working.map {
                            if (it.serveId == entry.serveId) it.copy(retryCount = it.retryCount + 1, lastAttemptTimestamp = now) else it
                        }
                        bailedForBackoff = true
                    }
                    callbackResult = Result.failure(e)
                }
                // Invoke the callback without the mutex held.
                try { activeCallbacks.remove(entry.serveId)?.invoke(callbackResult) } catch (_: Exception) { /* callback errors must not crash the loop */ }
                // Remaining due entries wait for the next queue or trigger call.
                if (bailedForBackoff) break
            }
        } finally {
            // Re-running through trigger starts a fresh coroutine instead of looping while this
            // one still holds state.
            if (reDrain()) trigger()
        }
    }

    /** Persist a backoff bump for [serveId]. Called when a transient error occurs. */
    private suspend fun recordAttempt(serveId: String) {
        mutex.withLock {
            val current = store.load().toMutableList()
            val idx = current.indexOfFirst { it.serveId == serveId }
            // If the entry has already been removed, nothing is saved.
            if (idx != -1) {
                val entry = current[idx]
                current[idx] = entry.copy(
                    retryCount = entry.retryCount + 1,
                    lastAttemptTimestamp = clock(),
                )
                store.save(current)
            }
        }
    }
}
