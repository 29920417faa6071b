package com.amplitude

import kotlinx.coroutines.CoroutineScope

/**
 * Lambda that operates on a CoroutineScope (suspending context) - alternate implementation
 */
internal suspend fun SuspendScopeLambdaAlt(
    scope: CoroutineScope,
    block: suspend CoroutineScope.() -> Unit
) {
    scope.block()
}
