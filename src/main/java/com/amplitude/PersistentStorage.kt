/*
 * Stores serialized replay records in NUL-delimited files under a private app directory, and
 * tracks the file being written in SharedPreferences. appendRecord serializes a record, rotates to
 * a new file when the current one would pass 9 MiB, and appends the record. rotateFile names files
 * by session id and a rolling index kept by the ReplaySequenceStorage subclass, and deletes the
 * previous file if it held no records. readLines and deleteFile serve the read side, while
 * directorySize and listFileNames report on the directory.
 */
package com.amplitude

import android.content.Context
import android.content.SharedPreferences
import com.amplitude.android.sessionreplay.Diagnostics
import java.io.File
import java.util.LinkedList

internal abstract class PersistentStorage(
    context: Context,
    private val logger: SessionLogger
) : Storage {

    private val prefs: SharedPreferences = context.getSharedPreferences(
        "amplitude-session-replay-replay-sequence",
        Context.MODE_PRIVATE
    )
    private val directory: File = context.getDir("amplitude-session-replay", Context.MODE_PRIVATE)

    fun putPreference(key: String, value: String) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a later getString in the same process sees the value.
        prefs.edit().putString(key, value).apply()
    }

    fun readLines(fileUri: String): List<String>? {
        val file = File(directory, fileUri)

        val content = if (!file.exists()) {
            logger.warn(MissingFileOnReadEvent(fileUri))
            null
        } else {
            file.readText()
        }
        return content
            ?.split("\u0000")
            ?.filter { it.isNotEmpty() }
    }

    fun deleteFile(uri: String): Boolean {
        val file = File(directory, uri)
        if (!file.exists()) {
            logger.warn(MissingFileOnDeleteEvent(uri))
            return false
        }

        return file.delete()
    }

    fun rotateFile(): String {
        val currentFileUri = prefs.getString(PREF_CURRENT_FILE, null)
        // Precondition: this must be a ReplaySequenceStorage, or the cast fails. Example: session
        // 7 with rollingIndex 3 yields "replay-sequence-7-3", and the index stored under indexKey
        // becomes 4, so the next rotation gets a new name.
        val storage = this as ReplaySequenceStorage
        val newFileUri = "replay-sequence-${storage.config.sessionId}-${storage.rollingIndex}"
        storage.rollingIndex++
        storage.putPreference(storage.indexKey, storage.rollingIndex.toString())
        // The new name becomes current before the old file is checked, which is why the old URI
        // was read into currentFileUri first.
        prefs.edit().putString(PREF_CURRENT_FILE, newFileUri).apply()

        // check if some data is in name file URI, if empty, delete this file
        currentFileUri?.let { fileUri ->
            val events = readLines(fileUri)
            // Drops a previous file that is missing or holds no records, so a rotation with
            // nothing written leaves no empty file behind.
            if (events.isNullOrEmpty()) {
                deleteFile(fileUri)
            }
        }

        return newFileUri
    }

    @Suppress("MagicNumber", "TooGenericExceptionCaught")
    fun appendRecord(data: ProcessedBrowserEvent) {
        val dataChunks = listOf(data)
        val currentFileUri = prefs.getString(PREF_CURRENT_FILE, null)
        // When no current file is recorded, a fresh one is named before writing.
        val fileUri = currentFileUri ?: rotateFile()
        logger.debug(WriteStartEvent(fileUri, currentFileUri, dataChunks))

        try {
            val sizeDataTuples = dataChunks.map { data ->
                val dataStr = (this as ReplaySequenceStorage).config.packFn(data)
                if (dataStr == null) {
                    logger.logger?.error("Failed to serialize data")
                    return@map null
                }
                
                if (dataStr.contains(DATA_DELIMITER)) {
                    logger.logger?.error("Data contains delimiter, rejecting data")
                    Diagnostics.trackError("DelimiterInData", "PersistentStorage")
                    return@map null
                }
                val sizeBytes = ByteSizeCalculator.byteSize(dataStr).toLong()
                logger.verbose(BytesAppendedEvent(sizeBytes))
                Pair(dataStr, sizeBytes)
            }
            
            // Rejected records were mapped to null and are left out. The postfix ends every
            // payload with the delimiter, so successive appends stay separable. If every record is
            // rejected, the payload is just the delimiter, which readLines later drops as empty.
            val payloadString = sizeDataTuples.filterNotNull().joinToString(DATA_DELIMITER, postfix = DATA_DELIMITER) { 
                it.first
            }
            val sizeIs = sizeDataTuples.filterNotNull().sumOf { 
                it.second
            }
            
            var file = File(directory, fileUri)
            // The limit is 9 * 1024 * 1024 = 9,437,184 bytes and counts only record bytes, not
            // delimiters. A 9,437,000-byte file receiving a 200-byte record reaches 9,437,200 and
            // rotates. file.length() is 0 for a file not yet created.
            if (file.length() + sizeIs > DEFAULT_DATA_STORE_SIZE) {
                val newFileUri = rotateFile()
                file = File(directory, newFileUri)
                logger.verbose(RotateFileEvent(fileUri, newFileUri))
            }
            if (!file.exists()) {
                file.parentFile?.mkdirs()
                file.createNewFile()
            }
            // Write errors are tracked in Diagnostics and logged here, while failures during
            // serialization or rotation fall through to the outer catch.
            try {
                FileWriter.append(file, payloadString)
                logger.debug(WriteSuccessEvent(file))
            } catch (e: Throwable) {
                Diagnostics.trackError(e, "PersistentStorage")
                logger.warn(WriteErrorEvent(e))
            }
        } catch (e: Throwable) {
            logger.warn(WriteFailureEvent(e))
        }
    }

    /**
     * Walks the directory breadth-first, summing the lengths of all regular files in it and its
     * subdirectories. Directories whose listFiles returns null are skipped.
     */
    fun directorySize(): Long {
        var size: Long = 0
        if (!directory.exists()) {
            return size
        }

        if (!directory.isDirectory) {
            return directory.length()
        }

        val queue = LinkedList<File>()
        queue.add(directory)
        while (queue.isNotEmpty()) {
            val entry = queue.removeAt(0)
            if (entry.exists()) {
                val list = entry.listFiles() ?: continue
                if (list.isNotEmpty()) {
                    for (each in list) {
                        if (each.isDirectory) {
                            queue.add(each)
                        } else {
                            size += each.length()
                        }
                    }
                }
            }
        }
        return size
    }

    /**
     * Lists only the direct entries of the directory, including subdirectory names, and returns an
     * empty list when the directory cannot be read.
     */
    fun listFileNames(): List<String> = directory.listFiles()?.map { it.name } ?: emptyList()

    companion object {
        private const val PREF_CURRENT_FILE = "persistent-storage-current-file-uri"
        private const val DEFAULT_DATA_STORE_SIZE = 9 * 1024 * 1024 // 9mb

        // Separates the records within a storage file
        private const val DATA_DELIMITER = "\u0000"
    }
}
