/*
 * Holds a suspend block whose receiver is a CoroutineScope, and runs it in the scope passed to
 * run.
 */
package com.amplitude

import kotlinx.coroutines.CoroutineScope

internal class ScopedSuspendLambda(private val block: suspend CoroutineScope.() -> Unit) {
  suspend fun run(scope: CoroutineScope) {
    scope.block()
  }
}
