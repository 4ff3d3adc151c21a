package unnamed

class SuspendingSourceCall(
    private val source: SourceHandle,
) {
    suspend operator fun invoke() {
        // The call on the source completes at once and yields no value.
    }
}
