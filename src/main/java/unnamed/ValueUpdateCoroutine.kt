package unnamed

/** Emits an update for the held value, if any, and clears the holder. */
internal suspend fun updateValue(holder: ValueHolder<PendingValue?>, showU: Boolean, emitter: Emitter?) {
    val su = holder.value
    su?.let {
        val es = if (showU) {
            MergedUpdate(su)
        } else {
            ReplaceUpdate(su)
        }
        emitter?.emit(es)
        holder.value = null
    }
}
