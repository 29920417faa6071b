/*
 * Converts a Compose layout tree into RenderNode objects, one node per call, for a breadth-first
 * walk driven by a caller-owned ArrayDeque. processNextNode takes the deque's head, hands interop
 * nodes to the interop mapper and handles Compose nodes inline, attaches the new RenderNode to its
 * parent render node, and appends the node's children to the tail. For a Compose node, one ordered
 * pass over its modifiers gathers labels, scroll, alpha and keyboard type, which decide blocking,
 * masking and what children inherit. Caches reached through the hierarchy mapper keep ids,
 * modifier hash lists and renderers between calls.
 */
package com.amplitude

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.text.input.internal.CoreTextFieldSemanticsModifier
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.layout.boundsInParent
import androidx.compose.ui.node.InteroperableComposeUiNode
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.platform.InspectableValue
import androidx.compose.ui.semantics.SemanticsModifier
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.input.KeyboardType
import com.amplitude.android.sessionreplay.config.MaskLevel
import com.amplitude.common.Logger
import kotlin.collections.ArrayDeque

internal class ViewHierarchyBuilder(
    val logger: SessionLogger,
    val viewCache: ViewCache,
    val webViewManager: WebViewManager,
) {
    private val lazyIdFactory = lazy(
        DefaultCacheFactory,
    )
    /**
     * Built on the first InteropViewNode, from a factory given this builder.
     */
    private val lazyInteropMapper = lazy(
        InteropMapperFactory(this),
    )
    /**
     * Built on the first ComposeHierarchyNode; it supplies the logger, view cache and children
     * cache used below.
     */
    private val lazyHierarchyMapper = lazy(
        HierarchyMapperFactory(this),
    )

    /**
     * Returns the render node from the mapped pair, which may be null. The deque must not be
     * empty, since removeFirst throws NoSuchElementException on an empty deque.
     */
    fun processNextNode(deque: ArrayDeque<HierarchyNode>): RenderNode? {
        val node = deque.removeFirst()

        val result: Pair<RenderNode?, List<HierarchyNode>> = when (node) {
            is InteropViewNode -> lazyInteropMapper.value.map(node)
            is ComposeHierarchyNode -> {
                val mapper = lazyHierarchyMapper.value

                val layoutInfo = node.layoutInfo

                // A node that is detached, unplaced or zero in width or height skips all the work
                // below and yields EmptyPair.
                val canRender =
                    layoutInfo.isAttached &&
                        layoutInfo.isPlaced &&
                        layoutInfo.width > 0 &&
                        layoutInfo.height > 0

                if (canRender) {
                    val idCache = mapper.viewCache.idsByIdentity

                    // Keyed by identity hash, so the same layout node object keeps its id across
                    // traversals, while a node seen for the first time takes the next generated
                    // id.
                    val id = idCache.getOrPut(System.identityHashCode(layoutInfo)) {
                        IdGenerator.next()
                    }

                    val parentNode = node.parentNode

                    val modifierInfo = layoutInfo.modifierInfo
                    val coordinates = layoutInfo.coordinates
                    val boundsInParent = coordinates.boundsInParent()
                    // The first modifier's coordinates give the outer rectangle; with no modifiers
                    // this falls back to boundsInParent.
                    val rootBounds = modifierInfo.firstOrNull()?.coordinates?.boundsInParent() ?: boundsInParent
                    // Passed to every child as its offset: content top-left (10, 50) and outer
                    // top-left (10, 20) give (0, 30); with no modifiers it is (0, 0).
                    val scrollOffset = boundsInParent.topLeft - rootBounds.topLeft
                    // The rectangle is then shifted by the offset this node received from its
                    // parent.
                    val bounds = (if (modifierInfo.isNotEmpty()) rootBounds else boundsInParent).translate(node.offset)

                    val logger = mapper.logger
                    // Multiplied below by each graphicsLayer alpha: parent 0.5 with layers of 0.5
                    // and 0.8 gives 0.2.
                    var cumulativeAlpha = parentNode.alpha()
                    var scrollX = 0
                    var scrollY = 0
                    var hasTextStringElement = false
                    var layoutIdLabel: String? = null
                    var semanticsLabel: String? = null
                    var imeKeyboardType: KeyboardType? = null

                    // The pass sets the vars above in modifier order: the first ModifierLabel
                    // wins, while a later layoutId, scroll or CoreTextFieldSemanticsModifier match
                    // overwrites an earlier one.
                    val data = modifierInfo.map { info ->
                        val modifier = info.modifier
                        val elementModifier = modifier as? InspectableValue
                        val modifierHash = modifier.hashCode()

                        var graphicsLayerScope: GraphicsLayerScope? = null

                        if (semanticsLabel == null && modifier is ModifierLabel) {
                            semanticsLabel = modifier.label
                        }

                        if (elementModifier != null) {
                            // Matching is by the inspectable name string; modifiers with other
                            // names are still recorded in ModifierData.
                            when (elementModifier.nameFallback) {
                                "layoutId" ->
                                    layoutIdLabel =
                                        elementModifier.valueOverride as? String

                                "TextStringSimpleElement" -> hasTextStringElement = true

                                "CoreTextFieldSemanticsModifier" -> {
                                    val imeOptions = (modifier as? CoreTextFieldSemanticsModifier)?.imeOptions
                                    // When the cast fails or imeOptions is null, only a warning is
                                    // logged, and nothing if the logger has no delegate.
                                    if (imeOptions != null) {
                                        imeKeyboardType = imeOptions.keyboardType
                                    } else {
                                        logger.delegate?.warn("Unable to extract ImeOptions from CoreTextFieldSemanticsModifier")
                                    }
                                }

                                "semantics" -> {
                                    // An EditableText value marks the node as a text input with
                                    // Unspecified keyboard type unless a type was already found; a
                                    // later CoreTextFieldSemanticsModifier can still replace it.
                                    if (imeKeyboardType == null) {
                                        val configuration = (elementModifier as? SemanticsModifier)?.semanticsConfiguration
                                        val value = configuration?.getOrNull(SemanticsProperties.EditableText)
                                        if (value != null) {
                                            imeKeyboardType = KeyboardType.Unspecified
                                        }
                                    }
                                }

                                "layoutInScroll", "scroll" -> {
                                    // A missing isVertical flag counts as horizontal, and without
                                    // a ScrollState neither scroll value changes.
                                    val values = elementModifier.inspectableElements.associate { it.name to it.value }
                                    val isVertical = values["isVertical"] as? Boolean ?: false
                                    val scrollValue = (values["state"] as? ScrollState)?.value
                                    if (scrollValue != null) {
                                        if (isVertical) {
                                            scrollY = scrollValue
                                        } else {
                                            scrollX = scrollValue
                                        }
                                    }
                                }

                                "graphicsLayer" -> {
                                    // If the block is present it is replayed on a fresh scope to
                                    // learn the alpha and translation it sets; otherwise the plain
                                    // elements are read, defaulting to alpha 1 and translation 0.
                                    val values = elementModifier.inspectableElements.associate { it.name to it.value }
                                    @Suppress("UNCHECKED_CAST")
                                    val block = values["block"] as? (GraphicsLayerScope) -> Unit
                                    val scope = GraphicsLayerScope()
                                    if (block != null) {
                                        block(scope)
                                    } else {
                                        scope.alpha = values["alpha"] as? Float ?: 1f
                                        scope.translationX = values["translationX"] as? Float ?: 0f
                                        scope.translationY = values["translationY"] as? Float ?: 0f
                                    }
                                    graphicsLayerScope = scope
                                }

                                else -> Unit
                            }
                        }

                        if (graphicsLayerScope != null) {
                            cumulativeAlpha *= graphicsLayerScope.alpha
                        }

                        // One entry per modifier, in modifierInfo order, which the zip with chain
                        // nodes below relies on.
                        ModifierData(
                            modifier = info,
                            hash = modifierHash,
                            element = elementModifier,
                            graphicsLayerScope = graphicsLayerScope,
                        )
                    }

                    // A node without its own ModifierLabel takes the parent's semantics tag, so
                    // amp-block, amp-mask and amp-unmask can reach descendants that set no label.
                    val resolvedLabel = semanticsLabel ?: parentNode.semanticsTag()
                    val isBlock =
                        resolvedLabel == "amp-block"

                    // A non-null interop view sends this node down the interop path instead of
                    // walking its Compose children.
                    val nativeView = (layoutInfo as? InteroperableComposeUiNode)?.getInteropView()

                    // toInt truncates toward zero after subtracting: left 10.7 and right 30.2 give
                    // left 10 and width 19.
                    val left = bounds.left.toInt()
                    val top = bounds.top.toInt()
                    val width = (bounds.right - bounds.left).toInt()
                    val height = (bounds.bottom - bounds.top).toInt()

                    // alpha keeps the parent's value; nodeRenderOpacity holds the product with
                    // this node's graphicsLayer alphas.
                    val renderNode =
                        RenderNode(
                            nodeId = id,
                            nodeType = layoutIdLabel ?: "unknown",
                            isBlock = isBlock,
                            left = left,
                            top = top,
                            widthPx = width,
                            heightPx = height,
                            scrollX = scrollX,
                            scrollY = scrollY,
                            semanticsTag = resolvedLabel,
                            alpha = parentNode.alpha(),
                            nodeRenderOpacity = cumulativeAlpha,
                        )

                    // The node joins its parent before the hidden check, so a hidden node stays a
                    // child but its own children are not queued.
                    parentNode.addChild(renderNode)

                    if (renderNode.isHidden()) {
                        renderNode to emptyList<HierarchyNode>()
                    } else if (nativeView == null) {
                        // getOrPut stores an empty list on first sight, so a new node with
                        // modifiers counts as changed, while one with none counts as unchanged.
                        val modifierHashes = data.map { it.hash }
                        val cachedHashes = mapper.childrenCache.cache.getOrPut(
                            layoutInfo,
                        ) { emptyList() }
                        val isSame = cachedHashes == modifierHashes
                        // Only cached positions are checked and the first difference is logged
                        // once; a list that only grew longer logs nothing.
                        if (!isSame && logger.isEnabled(Logger.LogMode.DEBUG)) {
                            for (i in cachedHashes.indices) {
                                val cachedHash = cachedHashes[i]
                                val newHash = modifierHashes.getOrNull(i)
                                val isChanged = cachedHash != newHash
                                if (isChanged) {
                                    logger.debug("Modifier hash changed for node: $id, layoutInfo: $layoutInfo, modifiers: ${modifierInfo.map { it.modifier }} ")
                                    break
                                }
                            }
                        }
                        // The new list is the baseline for the next traversal of this layout node.
                        if (!isSame) {
                            mapper.childrenCache.cache[layoutInfo] = modifierHashes
                        }

                        // The modifier node chain is not public API, so its head is read through reflection
                        val nodeChain =
                            try {
                                // A missing field or any reflection failure leaves the chain null.
                                LayoutNodeFields.nodeChainField?.get(layoutInfo)
                            } catch (e: Throwable) {
                                null
                            }
                        val headNode =
                            if (nodeChain != null) {
                                try {
                                    NodeChainFields.headField?.get(nodeChain) as? Modifier.Node
                                } catch (e: Throwable) {
                                    null
                                }
                            } else {
                                null
                            }
                        // Follows NextModifierNode until it returns null; a null head gives an
                        // empty list.
                        val modifierNodes = generateSequence(headNode, NextModifierNode).toList()

                        var hasDrawModifier = false
                        // zip pairs by position and stops at the shorter list, so an empty chain
                        // leaves drawData empty and hasDrawModifier false.
                        val drawData = data.zip(modifierNodes) { modifierData, modifierNode ->
                            val drawNode = ComposeHierarchyMapper.findDrawModifierNode(modifierNode)
                            if (drawNode != null) {
                                hasDrawModifier = true
                            }
                            ModifierDrawData(modifierData, drawNode)
                        }

                        // This node's own keyboard type wins over the inherited one; the result is
                        // also handed to every child.
                        val keyboardType = imeKeyboardType ?: node.keyboardType

                        val privacyConfig = mapper.viewCache.privacyConfig
                        // Explicit amp-unmask or amp-mask labels override the level. Otherwise no
                        // level masks nothing, LIGHT masks phone, password, number-password and
                        // email inputs, MEDIUM masks any keyboard type, and CONSERVATIVE also
                        // masks text string elements; LIGHT and MEDIUM never mask a node that has
                        // a text string element.
                        val isMasked =
                            when (resolvedLabel) {
                                "amp-unmask" -> false
                                "amp-mask" -> true
                                else ->
                                    when (privacyConfig.maskLevel) {
                                        null -> false
                                        MaskLevel.LIGHT ->
                                            keyboardType != null &&
                                                (
                                                    keyboardType == KeyboardType.Phone ||
                                                        keyboardType == KeyboardType.Password ||
                                                        keyboardType == KeyboardType.NumberPassword ||
                                                        keyboardType == KeyboardType.Email
                                                ) &&
                                                !hasTextStringElement
                                        MaskLevel.MEDIUM -> keyboardType != null && !hasTextStringElement
                                        MaskLevel.CONSERVATIVE -> keyboardType != null || hasTextStringElement
                                    }
                            }

                        // Only nodes whose chain holds a draw modifier node get a renderer.
                        if (hasDrawModifier) {
                            val holder = renderNode.drawing
                            val cache = mapper.viewCache
                            val nodeId = renderNode.nodeId
                            val nodeWidth = renderNode.widthPx
                            val nodeHeight = renderNode.heightPx
                            val compositionData =
                                CompositionData(
                                    renderNode.layerId,
                                    nodeWidth,
                                    nodeHeight,
                                    layoutInfo.density,
                                    layoutInfo.layoutDirection,
                                    rootBounds.topLeft,
                                    drawData,
                                    parentNode.alpha(),
                                    isMasked,
                                )
                            val cached = cache.compositionCache[nodeId] as? ComposeRenderer
                            holder.renderer =
                                if (cached != null && cached.width == nodeWidth && cached.height == nodeHeight && isSame) {
                                    cached
                                } else {
                                    ComposeRenderer(compositionData, cache.renderContext).also {
                                        cache.compositionCache[nodeId] = it
                                    }
                                }
                        }

                        // The cast requires a LayoutNode. Children come in z order with this
                        // node's depth unchanged, its scroll offset and its resolved keyboard
                        // type.
                        val children =
                            (layoutInfo as LayoutNode)
                                .zSortedChildren
                                .asMutableList()
                                .map {
                                    ComposeHierarchyNode(
                                        layoutInfo = it,
                                        parentNode = renderNode,
                                        depth = node.depth,
                                        offset = scrollOffset,
                                        keyboardType = keyboardType,
                                    )
                                }
                        renderNode to children
                    } else {
                        // The native view is queued with this render node as parent, for the
                        // interop mapper on a later call.
                        val interop = listOf(InteropViewNode(nativeView, renderNode))
                        renderNode to interop
                    }
                } else {
                    EmptyPair
                }
            }
        }

        val (renderNode, childNodes) = result

        // Appending to the tail keeps the walk first-in first-out.
        deque += childNodes

        return renderNode
    }
}
