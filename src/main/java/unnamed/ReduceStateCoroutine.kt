/*
 * Applies a suspend block to one side of a DualState, chosen by the owner's side ordinal, and
 * returns a copy in which only that side is replaced.
 */
package unnamed

class ReduceStateCoroutine(
    private val owner: SideStateEditor,
    private val block: suspend (SideState) -> SideState
) {
    suspend fun reduce(state: DualState): DualState {
        // Ordinal 0 is primary, 1 is secondary, and any other ordinal throws
        // NoWhenBranchMatchedException.
        val target = when (this.owner.side.ordinal) {
            0 -> state.primary
            1 -> state.secondary
            else -> throw NoWhenBranchMatchedException()
        }
        // A missing side starts from owner.createInitial(), so the block never receives null.
        val current = target ?: this.owner.createInitial()
        // The side is read before the block runs and decides where the result is stored.
        val side = this.owner.side
        val updated = this.block(current)
        return when (side.ordinal) {
            0 -> state.copy(primary = updated, secondary = state.secondary)
            1 -> state.copy(primary = state.primary, secondary = updated)
            else -> throw NoWhenBranchMatchedException()
        }
    }
}
