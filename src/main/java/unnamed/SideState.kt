package unnamed

import kotlinx.coroutines.flow.FlowCollector

enum class Side { Primary, Secondary }

data class SideState(val value: Any?)

/** A state with one optional [SideState] per [Side]. */
data class DualState(val primary: SideState?, val secondary: SideState?)

/** Edits the [side] slot of a [DualState]; [createInitial] builds the slot when it is empty. */
class SideStateEditor(val side: Side, val createInitial: () -> SideState)

/**
 * A plain var with no synchronization; CollectState keeps an AtomicInteger in it.
 */
class ValueHolder<T>(var value: T)

data class PendingValue(val value: Any?)

/**
 * Sealed, so a when over it needs only MergedUpdate and ReplaceUpdate.
 */
sealed class ValueUpdate(val value: PendingValue)

/** Merges the value into what is shown. */
class MergedUpdate(value: PendingValue) : ValueUpdate(value)

/** Replaces what is shown with the value. */
class ReplaceUpdate(value: PendingValue) : ValueUpdate(value)

typealias Emitter = FlowCollector<ValueUpdate>
