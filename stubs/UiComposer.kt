// Stands in for the UI toolkit's composition runtime that ChartComponents.java drives: the
// composer `wF` (with its one-letter members), its node applier and node operations, restart
// scopes, remembered slots and composition locals. It always composes afresh (inserting) and
// records the composed node tree under its applier's root, so a test or a reader can see it.
package unnamed

/** The composer as composable functions receive it. */
interface UiComposer

/** One composed node: its kind, what the layout set on it, what was drawn in it, its children. */
class UiNode(@JvmField val kind: String) {
    @JvmField var parent: UiNode? = null
    @JvmField val children = ArrayList<UiNode>()
    @JvmField var modifier: UiModifier = UiModifierRoot
    @JvmField var policy: Any? = null
    @JvmField var locals: LocalValues? = null
    @JvmField var keyHash = 0
    @JvmField val props = LinkedHashMap<String, Any?>()

    /** This node and all below it, depth first. */
    fun all(): List<UiNode> = listOf(this) + children.flatMap { it.all() }

    override fun toString(): String = buildString {
        append(kind)
        if (props.isNotEmpty()) append(props)
        children.forEach { append("\n").append(it.toString().prependIndent("  ")) }
    }

    companion object {
        /** The node operations, under the name the node type's callers use. */
        @JvmField val companion = NodeOps
    }
}

/** Builds the node tree: new nodes go under the current one and become current until ended. */
class UiApplier {
    @JvmField val root = UiNode("Root")
    @JvmField var current = root

    fun insert(node: UiNode) {
        node.parent = current
        current.children += node
        current = node
    }

    fun up() {
        current = current.parent!!
    }
}

fun interface NodeConstructor {
    fun create(): UiNode
}

fun interface NodeSetter {
    fun set(node: UiNode, value: Any?)
}

object NodeOps {
    @JvmField val constructor = NodeConstructor { UiNode("Layout") }
    @JvmField val setMeasurePolicy = NodeSetter { node, value -> node.policy = value }
    @JvmField val setLocals = NodeSetter { node, value -> node.locals = value as LocalValues }
    @JvmField val setKeyHash = NodeSetter { node, value -> node.keyHash = value as Int }
    @JvmField val setModifier = NodeSetter { node, value -> node.modifier = value as UiModifier }
}

/** The "nothing remembered here yet" slot value. */
object EmptySlot {
    @JvmField val VALUE = Any()
}

/** What a restart group leaves behind: the block that recomposes it with the same arguments. */
class RestartScope {
    @JvmField var updateBlock: ((UiComposer, Int) -> Unit)? = null
}

class wF(@JvmField val a: Any = UiApplier()) : UiComposer {
    /** Inserting: this stand-in composes every node anew. */
    @JvmField val O = true
    /** Hash of the open group keys. */
    @JvmField var P = 0
    @JvmField var locals = LocalValues(emptyMap())
    /** Remembered values and compared inputs, in composition order. */
    @JvmField val slots = ArrayList<Any?>()
    @JvmField val restartScopes = ArrayList<RestartScope>()
    private val groups = ArrayList<Int>()
    val applier get() = a as UiApplier

    private fun start(key: Int) {
        groups += key
        P = Integer.rotateLeft(P, 3) xor key
    }

    private fun end() {
        P = Integer.rotateRight(P xor groups.removeAt(groups.lastIndex), 3)
    }

    /** Starts a restart group. */
    fun f(key: Int): wF = also { start(key) }

    /** Ends the restart group, handing back its scope for the update block. */
    fun f(): RestartScope? {
        end()
        // Always hands back a new scope and keeps it, while Compose's endRestartGroup gives null
        // when the group read no state.
        return RestartScope().also { restartScopes += it }
    }

    /** Starts a replaceable group. */
    fun e(key: Int) = start(key)

    fun a(key: Int, dataKey: Int, objectKey: Any?, data: Any?) = start(key)

    /** Ends a node (true) or a group (false). */
    fun b(node: Boolean) {
        if (node) applier.up()
        end()
    }

    /** Whether [value] differs from the last pass; while inserting there is no last pass. */
    fun a(value: Any?): Boolean {
        slots += value
        return true
    }

    fun a(value: Boolean) = a(value as Any?)
    fun a(value: Float) = a(value as Any?)
    fun a(value: Int) = a(value as Any?)

    /** Creates the node of the started node group. */
    fun a(constructor: NodeConstructor) = applier.insert(constructor.create())

    /** Skipping is allowed only when recomposing, which this stand-in never does. */
    fun k() = !O

    /** Skips the rest of the group: nothing of it is recorded again. */
    fun q() {}

    /** Starts a node group. */
    fun s() = start(NODE_KEY)

    /** Reuses the existing node; only a recomposition has one. */
    fun u(): Unit = throw UnsupportedOperationException("composes afresh only")

    fun d() = locals

    fun d(value: Any?) {
        slots += value
    }

    fun o(): Any? = EmptySlot.VALUE

    /** Records a node of [kind], composing [content] inside it. */
    fun node(kind: String, modifier: UiModifier?, vararg props: Pair<String, Any?>, content: () -> Unit = {}): UiNode {
        s()
        val node = UiNode(kind)
        a(NodeConstructor { node })
        node.modifier = modifier ?: UiModifierRoot
        node.props.putAll(props)
        content()
        b(true)
        return node
    }

    companion object {
        const val NODE_KEY = 125
    }
}

object Updaters {
    /** Applies [value] to the current node when inserting or when it changed. */
    @JvmStatic fun set(composer: wF, value: Any?, setter: NodeSetter) {
        if (composer.O || composer.o() != value) {
            composer.d(value)
            setter.set(composer.applier.current, value)
        }
    }
}

object KeyUpdater {
    @JvmStatic fun apply(remembered: Int, composer: wF, value: Int, setter: NodeSetter) {
        composer.d(remembered)
        setter.set(composer.applier.current, value)
    }
}

object ComposableLambdas {
    /** A composable block keyed for recomposition; this stand-in runs it as it is. */
    @JvmStatic fun <F> create(key: Int, block: F, composer: UiComposer): F = block
}

/** A composition local with the value read where nothing provides one. */
class LocalKey(@JvmField val default: Any?)

class LocalValues(@JvmField val values: Map<LocalKey, Any?>) {
    fun with(key: LocalKey, value: Any?) = LocalValues(values + (key to value))
}

object LocalReads {
    @JvmStatic fun read(locals: LocalValues, key: LocalKey): Any? = if (key in locals.values) locals.values[key] else key.default
}

/** Runs [content] with [key] provided as [value] on [composer]. */
fun provideLocal(composer: UiComposer, key: LocalKey, value: Any?, content: () -> Unit) {
    val c = composer as wF
    val saved = c.locals
    c.locals = saved.with(key, value)
    content()
    c.locals = saved
}
