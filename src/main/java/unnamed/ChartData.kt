package unnamed

/** A line chart's points (sorted by x), its marker lines and the y range it is drawn in. */
class ChartData(
    @JvmField val points: List<ChartPoint>,
    @JvmField val markers: List<ChartMarker>,
    @JvmField val range: FloatRange,
)

class ChartPoint(@JvmField val x: Float, @JvmField val y: Float)

/** A horizontal line at [value], labelled [label]. */
class ChartMarker(@JvmField val label: String, @JvmField val value: Float)

/**
 * The section icon is built once, on first use. Its path is a 16-by-16 square inset 4 from each
 * edge.
 */
object AppIcons {
    /** Placeholder art until the section icon is drawn: one solid square. */
    @JvmField val sectionIcon = lazy { VectorIcon("section", 24f, 24f, "M4,4H20V20H4Z") }
}
