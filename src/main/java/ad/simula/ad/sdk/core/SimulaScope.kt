/*
 * The SDK's process-wide coroutine scope for background work (device id reads, queues, telemetry).
 */
package ad.simula.ad.sdk.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** One failing job does not cancel the others. */
internal val simulaScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
