// Stands in for the chart library and canvas calls that ChartComponents.java makes: the plot host
// with its axis ranges and viewport states, the line plot, point annotations, the chart style
// provided to them, and the canvas with its draw scope. Each records a node on the stand-in composer
// `wF` with the line points, label positions and drawn lines, so the composed chart can be seen.
package unnamed

/** A plot point (boxed coordinates, as the plot takes them). */
class ValuePair(@JvmField val first: Float?, @JvmField val second: Float?) {
    override fun toString() = "($first, $second)"
}

class FloatRange(@JvmField val lower: Float, @JvmField val upper: Float) {
    override fun toString() = "$lower..$upper"
}

data class AxisRange(val range: FloatRange, val majorStep: Float, val minorStep: Float, val steps: Float)

/** Zoom or scroll position of a plot's viewport. */
class ViewportState {
    @JvmField var offset = 0f
    @JvmField var zoom = 1f
}

object ViewportStates {
    @JvmStatic fun remember(changed: Int, composer: UiComposer, defaults: Int): ViewportState {
        val c = composer as wF
        var state = c.o()
        if (state === EmptySlot.VALUE) {
            state = ViewportState()
            c.d(state)
        }
        return state as ViewportState
    }
}

class PlotPart(@JvmField val name: String)

object PlotDefaults {
    @JvmField val primary = PlotPart("startAxis")
    @JvmField val secondary = PlotPart("bottomAxis")
    @JvmField val tertiary = PlotPart("endAxis")
    @JvmField val quaternary = PlotPart("topAxis")
}

/** What the plot's content draws against: the axis ranges. */
class PlotScope(@JvmField val x: AxisRange, @JvmField val y: AxisRange)

object Plots {
    @JvmStatic fun host(
        x: AxisRange, y: AxisRange, modifier: UiModifier, zoom: ViewportState, start: PlotPart, bottom: PlotPart,
        scroll: ViewportState, end: PlotPart, top: PlotPart, legend: Any?, marker: Any?, fadingEdges: Any?,
        guidelines: Any?, zoomEnabled: Boolean, content: (PlotScope, UiComposer, Int) -> Unit, composer: UiComposer, changed: Int,
    ) {
        (composer as wF).node("Plot", modifier, "x" to x.range, "y" to y.range) { content(PlotScope(x, y), composer, 0) }
    }
}

class SolidFill(@JvmField val color: Long)

class AreaFill(@JvmField val fill: SolidFill)

class CurveStyle

/** A stroke; bit 1 of [defaults] gives it the default thickness. */
class LineStroke(@JvmField val fill: SolidFill, thickness: Float, defaults: Int) {
    @JvmField val thickness = if (defaults and 2 != 0) 1f else thickness
}

object LinePlots {
    @JvmStatic fun draw(
        scope: PlotScope, points: List<ValuePair>, curve: CurveStyle, area: AreaFill, stroke: LineStroke,
        composer: UiComposer, changed: Int,
    ) {
        (composer as wF).node("Line", null, "points" to points)
    }
}

object PlotAnnotations {
    @JvmStatic fun label(scope: PlotScope, at: ValuePair, style: Any?, content: (UiComposer, Int) -> Unit, composer: UiComposer, changed: Int) {
        (composer as wF).node("Label", null, "at" to at) { content(composer, 0) }
    }
}

data class DrawnLine(val x0: Float, val y0: Float, val x1: Float, val y1: Float, val thickness: Float)

/** A canvas of [width] by [height] whose drawing is recorded on its node. */
class DrawScope(@JvmField val width: Float, @JvmField val height: Float, private val node: UiNode) {
    fun drawLine(stroke: LineStroke, x0: Float, y0: Float, x1: Float, y1: Float) {
        @Suppress("UNCHECKED_CAST")
        (node.props.getOrPut("lines") { ArrayList<DrawnLine>() } as MutableList<DrawnLine>) += DrawnLine(x0, y0, x1, y1, stroke.thickness)
    }
}

object Canvases {
    /** A canvas as large as the nearest sized node around it. */
    @JvmStatic fun draw(modifier: UiModifier, onDraw: (DrawScope) -> Unit, composer: UiComposer, changed: Int) {
        (composer as wF).node("Canvas", modifier) {
            val node = composer.applier.current
            // The size comes from the nearest size modifier, or 0 without one, while Compose's
            // Canvas is sized by layout, so fillSize and padding count for nothing here.
            val size = generateSequence(node) { it.parent }.firstNotNullOfOrNull { it.modifier["size"] as Float? } ?: 0f
            onDraw(DrawScope(size, size, node))
        }
    }
}

class ChartStyle(
    @JvmField val color: Long, @JvmField val thickness: Float, @JvmField val pointSize: Float, @JvmField val spacing: Float,
    @JvmField val primaryComponent: LineStroke?, @JvmField val secondaryComponent: LineStroke?,
    @JvmField val legend: Any?, @JvmField val marker: Any?,
)

object ChartStyles {
    @JvmField val localStyle = LocalKey(ChartStyle(0xFF3F51B5, 2f, 4f, 8f, null, null, null, null))

    @JvmStatic fun provide(
        colors: Any?, typography: Any?, style: ChartStyle, shapes: Any?, content: (UiComposer, Int) -> Unit,
        composer: UiComposer, changed: Int,
    ) = provideLocal(composer, localStyle, style) { content(composer, 0) }
}
