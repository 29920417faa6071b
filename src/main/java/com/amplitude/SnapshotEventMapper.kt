/*
 * Translates browser recording events into ProcessedBrowserEvents whose node and style ids are
 * replaced with ids from IdGenerator. A per-instance map ensures the same source id always gets
 * the same new id until the next full snapshot. A full snapshot clears the maps, renumbers the
 * whole node tree and stamps rootId on its nodes; it is then re-emitted as an incremental Mutation
 * that adds the tree under parentId as an attached iframe. Incremental events are accepted only
 * after that first full snapshot, and their id fields are remapped in place according to their
 * source. Each outcome is returned as a Result, with separate failures for invalid, fatal and
 * unsupported events.
 */
package com.amplitude

import com.amplitude.android.internal.webview.BrowserEvent
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject

internal class SnapshotEventMapper(private val parentId: Int) {
    /**
     * Maps source node ids to generated ids. remapIds creates entries on first sight, and they are
     * dropped only when a full snapshot arrives.
     */
    private val idMap: MutableMap<Int, Int> = mutableMapOf()
    /**
     * A separate map for styleId values, so a style id and a node id with the same number get
     * independent replacements.
     */
    private val styleMap: MutableMap<Int, Int> = mutableMapOf()
    /**
     * Generated id of the current full snapshot's root node, stamped as rootId on nodes added
     * later; it is -1 until the first full snapshot.
     */
    private var rootNodeId = -1
    /**
     * Stays true until the first full snapshot is mapped and is never set back in this class, so
     * incremental events that arrive before it are rejected as fatal.
     */
    private var awaitingFullSnapshot = true
    private val gson: Gson =
        GsonBuilder()
            .serializeNulls()
            .create()

    fun mapEvent(event: BrowserEvent): Result<ProcessedBrowserEvent> {
        if (event.type == EventType.FullSnapshot.value) {
            // Clearing both maps means ids from an earlier snapshot are not reused, and every node
            // in the new tree receives a fresh generated id.
            idMap.clear()
            styleMap.clear()
            val node = event.data.getAsJsonObject("node")
            // Renumbering runs before the root id is read, so rootNodeId holds the generated id.
            // It also runs before setRootId, so the rootId values setRootId adds are not remapped
            // a second time.
            assignIds(node)
            rootNodeId = node.get("id").asInt
            // Only nodes that have a type other than Document and lack a rootId get one; assignIds
            // has already remapped any rootId the source supplied.
            setRootId(node, rootNodeId)

            @Suppress("MagicNumber")
            val processedData = JsonObject().apply {
                addProperty("parentId", parentId)
                add("node", node)
            }
            // The snapshot is wrapped as a Mutation with one add and empty removes, texts and
            // attributes. isAttachIframe marks the added tree as attached under the node given by
            // parentId.
            val jsonObj = JsonObject().apply {
                addProperty(
                    "source",
                    IncrementalSource.Mutation.value
                )
                add("adds", JsonArray().apply {
                    add(processedData)
                })
                add("removes", JsonArray())
                add("texts", JsonArray())
                add("attributes", JsonArray())
                addProperty("isAttachIframe", true)
            }

            val processedEvent = ProcessedBrowserEvent(
                type = EventType.IncrementalSnapshot.value,
                timestamp = event.timestamp,
                data = jsonObj,
                replayId = -1
            )
            awaitingFullSnapshot = false
            return Result.success(processedEvent)
        } else if (!awaitingFullSnapshot && event.type == EventType.IncrementalSnapshot.value) {
            // A source value not found in byValue() gives null, which falls to the else branch and
            // passes the event through.
            return when (IncrementalSource.byValue()[event.data.get("source").asInt]) {
                IncrementalSource.Mutation -> {
                    val adds = event.data.getAsJsonArray("adds")
                    val removes = event.data.getAsJsonArray("removes")
                    val attributes = event.data.getAsJsonArray("attributes")
                    val texts = event.data.getAsJsonArray("texts")

                    // parentId, nextId and previousId are remapped before the new node's subtree
                    // is numbered, and a JSON null in nextId or previousId is left as is. An id
                    // first seen here gets a new mapping, so a later add that names it as parent
                    // resolves to the same id.
                    for (add in adds) {
                        remapIds(
                            add.asJsonObject,
                            listOf("parentId", "nextId", "previousId"),
                            idMap
                        )
                        val node = add.asJsonObject.get("node").asJsonObject
                        assignIds(node)
                        setRootId(node, rootNodeId)
                    }
                    for (remove in removes) {
                        // Removed nodes keep their idMap entries, so a later event naming the same
                        // source id still maps to the same generated id.
                        remapIds(
                            remove.asJsonObject,
                            listOf("parentId", "id"),
                            idMap
                        )
                    }
                    for (attribute in attributes) {
                        remapIds(
                            attribute.asJsonObject,
                            listOf("id"),
                            idMap
                        )
                    }
                    for (textMutation in texts) {
                        remapIds(
                            textMutation.asJsonObject,
                            listOf("id"),
                            idMap
                        )
                    }

                    // The remapped data is the same JsonObject as event.data, changed in place.
                    ProcessedBrowserEvent(
                        type = EventType.IncrementalSnapshot.value,
                        timestamp = event.timestamp,
                        data = event.data,
                        replayId = -1
                    )
                }
                // Each position entry carries the id of the node under the pointer, and each is
                // remapped in turn.
                IncrementalSource.Drag,
                IncrementalSource.TouchMove,
                IncrementalSource.MouseMove -> {
                    val positions = event.data.getAsJsonArray("positions")
                    for (position in positions) {
                        remapIds(
                            position.asJsonObject,
                            listOf("id"),
                            idMap
                        )
                    }
                    ProcessedBrowserEvent(
                        type = EventType.IncrementalSnapshot.value,
                        timestamp = event.timestamp,
                        data = event.data,
                        replayId = -1
                    )
                }
                // Rejected: the event is reported as invalid
                IncrementalSource.ViewportResize -> {
                    // This null becomes a failure with InvalidEventException in the let/elvis
                    // after the when.
                    null
                }
                IncrementalSource.MouseInteraction,
                IncrementalSource.Input,
                IncrementalSource.TouchInteraction,
                IncrementalSource.MediaInteraction,
                IncrementalSource.Font -> {
                    remapIds(
                        event.data,
                        listOf("id"),
                        idMap
                    )
                    ProcessedBrowserEvent(
                        type = EventType.IncrementalSnapshot.value,
                        timestamp = event.timestamp,
                        data = event.data,
                        replayId = -1
                    )
                }
                IncrementalSource.StyleDeclaration,
                IncrementalSource.StyleSheetRule -> {
                    // The same object is remapped twice: its node id through idMap, then its
                    // styleId through styleMap.
                    remapIds(
                        event.data,
                        listOf("id"),
                        idMap
                    )
                    remapIds(
                        event.data,
                        listOf("styleId"),
                        styleMap
                    )
                    ProcessedBrowserEvent(
                        type = EventType.IncrementalSnapshot.value,
                        timestamp = event.timestamp,
                        data = event.data,
                        replayId = -1
                    )
                }
                // The canvas node's id goes through idMap like other node ids.
                IncrementalSource.CanvasMutation -> {
                    remapIds(
                        event.data,
                        listOf("id"),
                        idMap
                    )
                    ProcessedBrowserEvent(
                        type = EventType.IncrementalSnapshot.value,
                        timestamp = event.timestamp,
                        data = event.data,
                        replayId = -1
                    )
                }
                IncrementalSource.Selection -> {
                    val ranges = event.data.getAsJsonArray("ranges")
                    // Each selection range names its start and end nodes by id, and both are
                    // remapped.
                    for (range in ranges) {
                        remapIds(
                            range.asJsonObject,
                            listOf("start", "end"),
                            idMap
                        )
                    }
                    ProcessedBrowserEvent(
                        type = EventType.IncrementalSnapshot.value,
                        timestamp = event.timestamp,
                        data = event.data,
                        replayId = -1
                    )
                }
                // Any other or unknown source is passed through unchanged
                else -> {
                    // In this branch event.type is always the incremental snapshot type, so the
                    // result's type matches the other branches, but its data is left untouched.
                    ProcessedBrowserEvent(
                        type = event.type,
                        timestamp = event.timestamp,
                        data = event.data,
                        replayId = -1
                    )
                }
            }?.let { result -> Result.success(result) }
                ?: Result.failure(InvalidEventException())
        }
        // An incremental snapshot reaches this point only while awaiting a full snapshot, and it
        // is reported as fatal.
        if (event.type == EventType.IncrementalSnapshot.value) {
            return Result.failure(FatalBrowserException())
        }

        // Any type other than full or incremental snapshot ends here.
        return Result.failure(RecoverableScriptException("Unsupported event type: ${event.type}"))
    }

    /**
     * Walks the node tree depth-first, remapping id and rootId on each node and recursing into
     * childNodes. Each childNodes element must be a JSON object.
     */
    fun assignIds(obj: JsonObject) {
        remapIds(obj, listOf("id", "rootId"), idMap)
        if (obj.has("childNodes")) {
            val childNodes = obj.getAsJsonArray("childNodes")
            for (i in 0 until childNodes.size()) {
                assignIds(childNodes[i].asJsonObject)
            }
        }
    }

    companion object {
        /**
         * Replaces each present, non-null key with its mapped id, creating a mapping from
         * IdGenerator on first sight. Example: if idMap is empty and nextId returns 40, {"id": 5}
         * becomes {"id": 40} and idMap records 5 to 40, so every later 5 also becomes 40.
         */
        fun remapIds(obj: JsonObject, keys: List<String>, idMap: MutableMap<Int, Int>) {
            keys.forEach { key ->
                if (obj.has(key)) {
                    if (!obj[key].isJsonNull) {
                        val id = obj[key].asNumber.toInt()
                        val newId = idMap[id] ?: IdGenerator.nextId().also { idMap[id] = it }
                        obj.addProperty(key, newId)
                    }
                }
            }
        }

        /**
         * Adds rootId to every node that has a type other than Document and no rootId yet.
         * Existing values are kept, and a childNodes value that is not an array stops the descent.
         */
        fun setRootId(obj: JsonObject, rootId: Int) {
            if (obj.has("type")) {
                if (obj.get("type").asInt != NodeType.Document.value && !obj.has("rootId")) {
                    obj.addProperty("rootId", rootId)
                }
            }
            if (obj.has("childNodes")) {
                val childNodes = obj.get("childNodes")
                if (childNodes is JsonArray) {
                    for (i in 0 until childNodes.size()) {
                        setRootId(childNodes[i].asJsonObject, rootId)
                    }
                }
            }
        }
    }
}
