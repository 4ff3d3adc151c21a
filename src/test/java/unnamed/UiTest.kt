/*
 * Tests chart composition by comparing the string form of the recorded node tree, flows that map
 * theme and locale settings, resource loading into Compose state, and helpers that map names,
 * combine flows and read a cache. Each test builds its own inputs and checks only outputs, and the
 * tests share no state.
 */
package unnamed

import androidx.compose.runtime.mutableStateOf
import java.util.Locale
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class UiTest {
    @Test
    fun chartSectionComposesLineLabelAndMarkerLine() {
        // Two points, one marker named Limit at 5, and a value range of 0 to 10.
        val data = ChartData(listOf(ChartPoint(0f, 2f), ChartPoint(10f, 6f)), listOf(ChartMarker("Limit", 5f)), FloatRange(0f, 10f))
        val chart = wF()
        // With the flag false the chart is drawn. The marker at 5, halfway through 0..10, is
        // expected as a horizontal canvas line at y 100 spanning x 0 to 200.
        ChartComponents.sectionWithToggle(data, false, UiModifierRoot, chart, 0, 4)
        assertEquals(
            """
            Root
              Layout
                Icon{icon=section, modifier=[flag=false]}
                Card
                  Plot{x=0.0..10.0, y=0.0..10.0}
                    Line{points=[(0.0, 2.0), (10.0, 6.0)]}
                    Label{at=(0.0, 5.0)}
                      Text{text=Limit}
                    Canvas{lines=[DrawnLine(x0=0.0, y0=100.0, x1=200.0, y1=100.0, thickness=1.0)]}
            """.trimIndent(),
            chart.applier.root.toString(),
        )
        val placeholder = wF()
        // With the flag true the Plot is replaced by a Spacer, and the rest of the layout stays
        // the same.
        ChartComponents.sectionWithToggle(data, true, UiModifierRoot, placeholder, 0, 4)
        // all() lists the nodes parent before child, in the order they were added.
        assertEquals(listOf("Root", "Layout", "Icon", "Card", "Spacer"), placeholder.applier.root.all().map { it.kind })
    }

    @Test
    fun themeOptionsAndLocales() = runBlocking<Unit> {
        val options = ThemeOptionsFlow(flowOf(ThemeMode.Dark)).first()
        // The options always list System, Dark and Light in that order. Only the mode the flow
        // emitted is selected.
        assertEquals(listOf(ThemeMode.System, ThemeMode.Dark, ThemeMode.Light), options.map { it.mode })
        assertEquals(listOf(false, true, false), options.map { it.selected })
        val locales = mutableListOf<Locale>()
        val toLocale = dataToLocale { locales += it }
        // The system setting maps to Locale.getDefault(), and a custom setting maps to its own
        // locale.
        toLocale.emit(SystemLocaleSetting)
        toLocale.emit(CustomLocaleSetting(LocaleOption(Locale.GERMAN)))
        assertEquals(listOf(Locale.getDefault(), Locale.GERMAN), locales)
    }

    @Test
    fun resourcesLoadParseAndState() = runBlocking<Unit> {
        val holder = mutableStateOf<Value>(StringValue(""))
        StringResourceLoader("ui-res.txt", holder).load()
        // The resource is expected to hold a plural with a ONE and an OTHER form.
        assertEquals(PluralsValue(mapOf(PluralQuantity.ONE to "One", PluralQuantity.OTHER to "Many")), holder.value)
        assertEquals(StringValue("Many"), ResourceValueParser(StoreSource(), FlowResource("ui-res.txt", 23, 8)).parse())
        val state = mutableStateOf(StateValue(""))
        // The reader is called with the config's key, and its result is written into the state.
        StateUpdater({ StateValue("read $it") }, ConfigHolder("volume"), state).update()
        assertEquals(StateValue("read volume"), state.value)
    }

    @Test
    fun namesListsAndCache() = runBlocking<Unit> {
        // Each name becomes a NamedItem, and the left and right lists stay separate.
        val pair = ChannelMapper(flowOf(ChannelPairSource { ChannelNames(listOf("L"), listOf("R1", "R2")) })).first()
        assertEquals(ChannelPair(listOf(NamedItem("L")), listOf(NamedItem("R1"), NamedItem("R2"))), pair)
        val sources = listOf(NamedSource { flowOf("a") }, NamedSource { flowOf("b") })
        // Combining emits one list of values in source order. An empty source list still emits a
        // single empty list rather than nothing.
        assertEquals(listOf(listOf("a", "b")), flow { sources.combine(this) }.toList())
        assertEquals(listOf(emptyList<Any?>()), flow { emptyList<NamedSource>().combine(this) }.toList())

        val owner = CacheOwner(EntryMode.Second) { CachedEntry("loaded $it") }
        val cached = CachedEntries(CachedEntry("a"), CachedEntry("b"))
        // With mode Second, the cached second entry is emitted.
        assertEquals(listOf(CachedEntry("b")), flow { CachedFlowLoader(owner).load(this, cached) }.toList())
        // With no cache nothing is emitted, but the loader runs and its result is stored in the
        // second slot while the first stays null.
        assertEquals(emptyList<Any?>(), flow { CachedFlowLoader(owner).load(this, null) }.toList())
        assertEquals(CachedEntries(null, CachedEntry("loaded Second")), owner.entries.value)
    }
}
