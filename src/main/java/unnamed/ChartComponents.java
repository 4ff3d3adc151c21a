/*
 * Builds a chart section with the Compose runtime. sectionWithToggle lays out an icon and a card
 * stacked with Spacing(8). The card's content, renderOptional, either places an inset box or draws
 * the chart line. renderChartLine turns data.points into x/y pairs, provides an adjusted
 * ChartStyle and hands off to renderPlot. renderPlot derives cached x and y axis ranges and hosts
 * renderLineAndMarkers, which draws the line, its filled area, and a label and a line for each
 * marker. Each top-level renderer sets a restart block that re-enters it through its *Content
 * helper with bit 0 added to the original changed flags.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public abstract class ChartComponents {
    /**
     * Used both as the inset in renderOptional and as the plot size in renderPlot.
     */
    public static final float defaultSize = 200;

    /**
     * Each parameter has a slot in changed: mask 6 for data, 0x30 for visible and 0x180 for
     * modifier. Bit 4 of defaultBits means modifier should fall back to UiModifierRoot.INSTANCE.
     */
    public static final void sectionWithToggle(ChartData data, boolean visible, UiModifier modifier, UiComposer composer, final int changed, final int defaultBits) {
        wF composition = ((wF) composer).f(2136109104);
        int changedFlag;
        // When the caller left data's slot at zero, it is filled from a(data): 4 if that returns
        // true, 2 if false. A slot the caller already set is kept as given.
        if ((changed & 6) == 0) {
            changedFlag = changed | (composition.a(data) ? 4 : 2);
        } else {
            changedFlag = changed;
        }
        // Same rule for visible in mask 0x30, using 32 or 16.
        if ((changed & 0x30) == 0) {
            changedFlag |= composition.a(visible) ? 32 : 16;
        }
        int defaultMask;
        // When modifier is defaulted, its slot is set to 0x180 outright and a(modifier) is never
        // called, because the argument is replaced below.
        if ((defaultMask = defaultBits & 4) != 0) {
            changedFlag |= 0x180;
        } else if ((changed & 0x180) == 0) {
            changedFlag |= composition.a(modifier) ? 256 : 128;
        }
        // 0x93 picks bit 0 plus the low bit of each slot, and 146 is 2+16+128. For example,
        // 2|16|0x180 masks to 146, while a data slot of 4 masks to 0 there. The body is therefore
        // skipped, with only q() run, when every slot holds its low code, bit 0 is clear and k()
        // returns true.
        if ((changedFlag & 0x93) == 146 && composition.k()) {
            composition.q();
        } else {
            if (defaultMask != 0) {
                modifier = UiModifierRoot.INSTANCE;
            }
            LayoutAlignment alignment = LayoutAlignments.primary;
            ColumnPolicy columnPolicy = ColumnPolicies.create(new Spacing(8), Alignments.horizontal, composition, 6);
            int keyHash = composition.P;
            final LocalValues compositionLocalMap = composition.d();
            UiModifier materializedModifier = ModifierMaterializer.materialize(composition, modifier);
            UiNode.companion.getClass();
            NodeConstructor nodeConstructor = NodeOps.constructor;
            // The node is only built against a UiApplier; any other value in field a ends the call
            // with IllegalStateException.
            if (!(composition.a instanceof UiApplier)) {
                throw new IllegalStateException("Invalid applier");
            }
            composition.s();
            // Field O chooses between passing nodeConstructor to a(...) and calling u(). After
            // that, the measure policy, locals, key hash and modifier are written in that order.
            if (composition.O) {
                composition.a(nodeConstructor);
            } else {
                composition.u();
            }
            Updaters.set(composition, columnPolicy, NodeOps.setMeasurePolicy);
            Updaters.set(composition, compositionLocalMap, NodeOps.setLocals);
            NodeSetter setKeyHash = NodeOps.setKeyHash;
            // The key hash is only reapplied when O is set or o() returns something other than the
            // boxed keyHash.
            if (composition.O || !Equality.equal(composition.o(), Integer.valueOf(keyHash))) {
                KeyUpdater.apply(keyHash, composition, keyHash, setKeyHash);
            }
            Updaters.set(composition, materializedModifier, NodeOps.setModifier);
            // The icon receives visible only through LayoutHelpers.withFlag. The card content
            // receives the raw flag and uses it in renderOptional to choose between the inset box
            // and the chart.
            final UiModifier iconModifier = LayoutHelpers.withFlag(UiModifierRoot.INSTANCE, visible);
            IconViews.show(IconPainters.remember(AppIcons.sectionIcon.getValue(), composition), iconModifier, composition, 0, 0);
            Cards.card(null, null, null, null, null,
                    ComposableLambdas.create(-1121852262,
                    (Function3<CardScope, UiComposer, Integer, Unit>) (scope, innerComposer, flags) -> renderOptional(visible, data, scope, innerComposer, flags), composition),
                    composition, 196608, 31);
            composition.b(true);
        }
        RestartScope restartScope;
        // When f() returns null, no restart block is set. Otherwise the block re-runs this method
        // through sectionWithToggleContent with the original changed and defaultBits.
        if ((restartScope = composition.f()) != null) {
            // modifier is reassigned above, so the lambda needs this final copy. When defaulted,
            // the copy already holds UiModifierRoot.INSTANCE, and the rerun's defaultBits replace
            // it again anyway.
            final UiModifier finalModifier = modifier;
            restartScope.updateBlock = (Function2<UiComposer, Integer, Unit>) (innerComposer, flags) -> sectionWithToggleContent(data, visible, finalModifier, changed, defaultBits, innerComposer, flags);
        }
    }

    /**
     * data is the only parameter and uses the slot under mask 6.
     */
    public static final void renderChartLine(ChartData data, UiComposer composer, final int changed) {
        wF composition = ((wF) composer).f(307085239);
        int changedFlag;
        // Same slot rule as sectionWithToggle: a zero slot is filled with 4 or 2 from a(data).
        if ((changed & 6) == 0) {
            changedFlag = changed | (composition.a(data) ? 4 : 2);
        } else {
            changedFlag = changed;
        }
        // Mask 3 equals 2 only when slot bit 1 is set and bit 0 is clear; a slot of 4 never
        // matches. In that case, and when k() returns true, only q() runs.
        if ((changedFlag & 3) == 2 && composition.k()) {
            composition.q();
        } else {
            // points must not be empty, because renderPlot and renderLineAndMarkers read the first
            // and last pair.
            if (((Collection) data.points).isEmpty()) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            Object pointSource = data.points;
            // Presized to the collection's size, or to 10 when the source is not a Collection.
            final ArrayList points = new ArrayList<>(CollectionsKt.collectionSizeOrDefault((Iterable) pointSource, 10));
            for (Iterator iterator = ((Iterable) pointSource).iterator(); iterator.hasNext();) {
                final ChartPoint point = (ChartPoint) iterator.next();
                // Each ChartPoint becomes a boxed (x, y) ValuePair, in list order. For example,
                // points (0,1) and (5,3) give pairs (0.0,1.0) and (5.0,3.0).
                points.add(new ValuePair(Float.valueOf(point.x), Float.valueOf(point.y)));
            }
            LocalKey styleKey = ChartStyles.localStyle;
            ChartStyle style = (ChartStyle) LocalReads.read(composition.d(), styleKey);
            // Copies thickness, point size, spacing and both components from the current style. It
            // puts LongMath.unsetValue in the first field and null in the last two.
            final ChartStyle adjustedStyle = new ChartStyle(LongMath.unsetValue, style.thickness, style.pointSize, style.spacing, style.primaryComponent, style.secondaryComponent, null, null);
            // The adjusted style is provided around renderPlot, which receives the converted pairs
            // together with the original data.
            ChartStyles.provide(null, null, adjustedStyle, null,
                    ComposableLambdas.create(1723706608, (Function2<UiComposer, Integer, Unit>) (innerComposer, flags) -> renderPlot(points, data, innerComposer, flags), composition),
                    composition, 25088);
        }
        RestartScope restartScope;
        // The restart block re-enters through renderChartLineContent with the original changed
        // flags.
        if ((restartScope = composition.f()) != null) {
            restartScope.updateBlock = (Function2<UiComposer, Integer, Unit>) (innerComposer, flags) -> renderChartLineContent(data, changed, innerComposer, flags);
        }
    }

    /**
     * Card content: under mask 0x11, a value of 16 together with k() returning true skips the body
     * via q().
     */
    public static final Unit renderOptional(boolean visible, ChartData data, CardScope scope, UiComposer composer, int changed) {
        wF composition;
        if ((changed & 0x11) == 16 && (composition = (wF) composer).k()) {
            composition.q();
        } else if (visible) {
            wF group = (wF) composer;
            group.e(-1960080243);
            UiModifierRoot root = UiModifierRoot.INSTANCE;
            float size = defaultSize;
            LayoutHelpers.place(Sizing.inset(root, 0.0F, size, 0.0F, size, 5).then(Sizing.fillWidth), composer, 6, 0);
            group.b(false);
        } else {
            wF group = (wF) composer;
            group.e(-1959924437);
            // Passing 0 leaves the data slot empty, so renderChartLine computes it from a(data).
            renderChartLine(data, composer, 0);
            group.b(false);
        }
        return Unit.INSTANCE;
    }

    public static final Unit sectionWithToggleContent(ChartData data, boolean visible, UiModifier modifier, int changed, int defaultBits, UiComposer composer, int flags) {
        // Adds bit 0 to the stored flags via updateChangedFlags and passes defaultBits unchanged,
        // so a defaulted modifier is replaced again.
        sectionWithToggle(data, visible, modifier, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1), defaultBits);
        return Unit.INSTANCE;
    }

    /**
     * Pads the root modifier by 8 on one side and draws marker.label in the textColor read from
     * Themes.localColors.
     */
    public static final Unit renderLabel(ChartMarker marker, UiComposer composer, int flags) {
        wF composition;
        if ((flags & 3) == 2 && (composition = (wF) composer).k()) {
            composition.q();
        } else {
            UiModifier padded = Paddings.pad(UiModifierRoot.INSTANCE, 8, 0.0F, 0.0F, 0.0F, 14);
            String text = marker.label;
            LocalKey colorsKey = Themes.localColors;
            TextViews.text(text, padded, ((ColorSet) LocalReads.read(((wF) composer).d(), colorsKey)).textColor, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 48, 0,
                    131064);
        }
        return Unit.INSTANCE;
    }

    /**
     * There is no skip test here; the line, the fill and all markers are emitted on each call.
     */
    public static final Unit renderLineAndMarkers(List points, ChartData data, PlotScope plotScope, UiComposer composer, int flags) {
        LocalKey colorsKey = Themes.localColors;
        wF composition = (wF) composer;
        // The stroke and the area fill both use lineColor from the same colors local.
        final LineStroke lineStroke = new LineStroke(new SolidFill(((ColorSet) LocalReads.read(composition.d(), colorsKey)).lineColor), 0.0F, 62);
        final AreaFill areaFill = new AreaFill(new SolidFill(((ColorSet) LocalReads.read(composition.d(), colorsKey)).lineColor));
        // Bits 1 to 3 of flags are kept. They are forwarded, with call-specific bits added, to
        // LinePlots.draw, to each label and to each marker's restart flags.
        int scopeFlags = flags & 0xe;
        LinePlots.draw(plotScope, points, new CurveStyle(), areaFill, lineStroke, composer, scopeFlags | 0x40000);
        List markers = data.markers;
        int size = markers.size();
        for (int index = 0; index < size; index++) {
            final ChartMarker marker = (ChartMarker) markers.get(index);
            // Every label uses the first point's x and the marker's value as y; a first x of 0 and
            // a value of 40 anchor it at (0, 40). CollectionsKt.first throws
            // NoSuchElementException on an empty list.
            Float firstX = ((ValuePair) CollectionsKt.first(points)).first;
            Float markerValue = marker.value;
            PlotAnnotations.label(plotScope, new ValuePair(firstX, markerValue), null,
                    ComposableLambdas.create(1394241491, (Function2<UiComposer, Integer, Unit>) (innerComposer, innerFlags) -> renderLabel(marker, innerComposer, innerFlags), composer),
                    composer, scopeFlags | 0x6000);
            LocalKey lineColorsKey = Themes.localColors;
            wF group = (wF) composer;
            // A separate stroke in the same lineColor is built for each marker.
            LineStroke markerStroke = new LineStroke(new SolidFill(((ColorSet) LocalReads.read(group.d(), lineColorsKey)).lineColor), 0.0F, 62);
            int restartFlags = scopeFlags | 0x200;
            // Each marker line is drawn in group f(-1594411068). If that group returns a restart
            // scope, its block is a MarkerLineRestarter holding the same scope, value and stroke,
            // with 0x200 added to the flags.
            wF restartGroup = group.f(-1594411068);
            Canvases.draw(UiModifierRoot.INSTANCE.then(Sizing.fillSize), new MarkerLineDrawer(plotScope, markerValue, markerStroke), restartGroup, 6);
            RestartScope restartScope;
            if ((restartScope = restartGroup.f()) != null) {
                restartScope.updateBlock = new MarkerLineRestarter(plotScope, markerValue, markerStroke, restartFlags);
            }
        }
        return Unit.INSTANCE;
    }

    public static final Unit renderPlot(List points, ChartData data, UiComposer composer, int flags) {
        wF composition;
        if ((flags & 3) == 2 && (composition = (wF) composer).k()) {
            composition.q();
        } else {
            UiModifier sized = Sizing.size(UiModifierRoot.INSTANCE, defaultSize);
            // The x range comes from the first and last pairs, not from a min/max scan, so it
            // follows list order.
            float startX = ((ValuePair) CollectionsKt.first(points)).first.floatValue();
            float endX = ((ValuePair) CollectionsKt.last(points)).first.floatValue();
            FloatRange xRange = new FloatRange(startX, endX);
            wF group = (wF) composer;
            group.a(1454877668, 0, null, null);
            float span = endX - startX;
            // Steps are fixed fractions of the span: x from 0 to 10 gives a major step of 2 and a
            // minor step of 1. A single point gives span 0, and both steps are then 0.
            float majorStep = span * 0.2F;
            float minorStep = span * 0.1F;
            float steps = 50;
            group.a(2094060471, 0, null, null);
            // The seven a(...) results are joined with | rather than ||, so every call is made
            // even after one returns true.
            boolean inputsChanged = group.a(xRange) | group.a(majorStep) | group.a(minorStep) | group.a(steps) | group.a(4) | group.a(true) | group.a(true);
            Object cached = group.o();
            // The AxisRange from o() is reused unless some a(...) returned true or the slot holds
            // EmptySlot.VALUE. Otherwise a new one is built and handed to d().
            if (inputsChanged || cached == EmptySlot.VALUE) {
                cached = new AxisRange(xRange, majorStep, minorStep, steps);
                group.d(cached);
            }
            AxisRange xAxisRange = (AxisRange) cached;
            group.b(false);
            group.b(false);
            // The y axis depends only on data.range.
            boolean rangeChanged = group.a(data.range);
            Object cachedY = group.o();
            if (rangeChanged || cachedY == EmptySlot.VALUE) {
                float upper = data.range.upper;
                // Y runs from 0 to data.range.upper with step count 1; an upper of 50 gives a
                // major step of 10 and a minor step of 5.
                FloatRange yRange = new FloatRange(0.0F, upper);
                float ySteps = 1;
                float ySpan = upper - 0.0F;
                group.d(cachedY = new AxisRange(yRange, ySpan * 0.2F, ySpan * 0.1F, ySteps));
            }
            AxisRange yAxisRange = (AxisRange) cachedY;
            // Two separate ViewportStates are remembered with identical arguments and passed to
            // Plots.host as its fourth and seventh arguments.
            ViewportState zoomState = ViewportStates.remember(3072, composer, 55);
            ViewportState scrollState = ViewportStates.remember(3072, composer, 55);
            Plots.host(xAxisRange, yAxisRange, sized, zoomState, PlotDefaults.primary, PlotDefaults.secondary, scrollState, PlotDefaults.tertiary, PlotDefaults.quaternary, null, null, null, null, false,
                    ComposableLambdas.create(219483252,
                    (Function3<PlotScope, UiComposer, Integer, Unit>) (plotScope, innerComposer, innerFlags) -> renderLineAndMarkers(points, data, plotScope, innerComposer, innerFlags),
                    composer), composer, 113467776);
        }
        return Unit.INSTANCE;
    }

    public static final Unit renderChartLineContent(ChartData data, int changed, UiComposer composer, int flags) {
        // Adds bit 0 to the stored flags before re-entering renderChartLine.
        renderChartLine(data, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
        return Unit.INSTANCE;
    }
}
