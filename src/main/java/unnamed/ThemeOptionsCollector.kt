/*
 * Turns each emitted ThemeMode into a fixed list of System, Dark and Light options, marks only the
 * option equal to that mode as selected, and forwards the list to the delegate.
 */
package unnamed

class ThemeOptionsCollector(
    private val delegate: ValueCollector<List<ThemeOption>>,
    owner: ThemeOptionsFlow,
) : ValueCollector<ThemeMode> {
    override suspend fun emit(value: ThemeMode) {
        // Only the System option has a subtitle.
        val items = listOf(
            ThemeOption(ThemeStrings.systemTitle.value, ThemeStrings.systemSubtitle.value, ThemeMode.System, value == ThemeMode.System),
            ThemeOption(ThemeStrings.darkTitle.value, null, ThemeMode.Dark, value == ThemeMode.Dark),
            ThemeOption(ThemeStrings.lightTitle.value, null, ThemeMode.Light, value == ThemeMode.Light),
        )
        delegate.emit(items)
    }
}
