package com.amplitude

import kotlinx.coroutines.CoroutineScope

/**
 * Lambda that operates on a CoroutineScope (suspending context)
 */
internal suspend fun SuspendScopeLambda(
    scope: CoroutineScope,
    block: suspend CoroutineScope.() -> Unit
) {
    // Runs block with scope as its receiver, inside the caller's coroutine.
    scope.block()
}
