package unnamed

/** Draws a horizontal line across the canvas at [value] on the plot's y axis (bottom is its lower end). */
class MarkerLineDrawer(
    private val scope: PlotScope,
    private val value: Float,
    private val stroke: LineStroke,
) : (DrawScope) -> Unit {
    override fun invoke(draw: DrawScope) {
        val range = scope.y.range
        // Canvas y grows downward, so range.lower maps to the bottom: range 0..100, value 25 and
        // height 200 give y = 200 * (1 - 0.25) = 150.
        val y = draw.height * (1 - (value - range.lower) / (range.upper - range.lower))
        draw.drawLine(stroke, 0f, y, draw.width, y)
    }
}

/**
 * Recomposes one marker line's canvas on its own, as `ChartComponents.renderLineAndMarkers`
 * composed it; the next restart gets [flags] with bit 1 set, which forces it to recompose.
 */
class MarkerLineRestarter(
    private val scope: PlotScope,
    private val value: Float,
    private val stroke: LineStroke,
    private val flags: Int,
) : (UiComposer, Int) -> Unit {
    override fun invoke(composer: UiComposer, changed: Int) {
        val group = (composer as wF).f(-1594411068)
        Canvases.draw(UiModifierRoot.then(Sizing.fillSize), MarkerLineDrawer(scope, value, stroke), group, 6)
        // Nothing is registered when group.f() returns null.
        group.f()?.updateBlock = MarkerLineRestarter(scope, value, stroke, flags or 1)
    }
}
