package unnamed

/** Emits an update for the held value, if any, and clears the holder. */
internal suspend fun updateValue(holder: ValueHolder<PendingValue?>, merge: Boolean, emitter: Emitter?) {
    val pending = holder.value
    pending?.let {
        val update = if (merge) {
            MergedUpdate(pending)
        } else {
            ReplaceUpdate(pending)
        }
        emitter?.emit(update)
        // The holder is cleared only after emit returns, and even when there is no emitter.
        holder.value = null
    }
}
