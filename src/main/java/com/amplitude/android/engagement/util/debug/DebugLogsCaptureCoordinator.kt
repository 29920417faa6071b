package com.amplitude.android.engagement.util.debug

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/** Keeps the JS core's console lines while the debug overlay shows, for its Logs tab. */
object DebugLogsCaptureCoordinator {
    private const val MAX_LINES = 500
    private val _logs = MutableStateFlow<List<String>>(emptyList())
    val logs: StateFlow<List<String>> = _logs.asStateFlow()

    /** The kept lines, newest last. */
    val lines: List<String> get() = _logs.value

    @Volatile
    var isCapturing = false
        private set

    /** Turns capture on or off; turning it off drops what was kept. */
    fun setAllCapturing(enabled: Boolean) {
        isCapturing = enabled
        if (!enabled) _logs.value = emptyList()
    }

    fun capture(line: String) {
        if (isCapturing) _logs.update { (it + line).takeLast(MAX_LINES) }
    }
}
