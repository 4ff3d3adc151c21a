// Stands in for the UI toolkit's layout and widget calls that ChartComponents.java makes:
// modifiers, column layout policy, spacer, card, icon and text, and the theme's colours. Each
// widget records a node (with what it shows) on the stand-in composer `wF`.
package unnamed

/** A chain of layout elements, each a name and its value. */
open class UiModifier(@JvmField val elements: List<Pair<String, Any?>>) {
    fun then(other: UiModifier) = UiModifier(elements + other.elements)

    fun then(name: String, value: Any?) = then(UiModifier(listOf(name to value)))

    operator fun get(name: String): Any? = elements.lastOrNull { it.first == name }?.second

    override fun toString() = elements.joinToString(", ", "[", "]") { "${it.first}=${it.second}" }
}

object UiModifierRoot : UiModifier(emptyList())

object Sizing {
    @JvmField val fillSize = UiModifierRoot.then("fillSize", true)
    @JvmField val fillWidth = UiModifierRoot.then("fillWidth", true)

    @JvmStatic fun size(modifier: UiModifier, size: Float) = modifier.then("size", size)

    @JvmStatic fun inset(modifier: UiModifier, start: Float, top: Float, end: Float, bottom: Float, defaults: Int) =
        Paddings.pad(modifier, start, top, end, bottom, defaults)
}

object Paddings {
    /** Padding on each side; bit i of [defaults] leaves side i (start, top, end, bottom) at 0. */
    @JvmStatic fun pad(modifier: UiModifier, start: Float, top: Float, end: Float, bottom: Float, defaults: Int): UiModifier {
        val sides = listOf(start, top, end, bottom).mapIndexed { i, v -> if (defaults and (1 shl i) != 0) 0f else v }
        return modifier.then("padding", sides)
    }
}

object LayoutHelpers {
    @JvmStatic fun withFlag(modifier: UiModifier, flag: Boolean) = modifier.then("flag", flag)

    /** An empty box that only takes up room. */
    @JvmStatic fun place(modifier: UiModifier, composer: UiComposer, changed: Int, defaults: Int) {
        (composer as wF).node("Spacer", modifier, "modifier" to modifier)
    }
}

open class LayoutAlignment(@JvmField val name: String) {
    override fun toString() = name
}

class Spacing(space: Float) : LayoutAlignment("spacedBy($space)")

object LayoutAlignments {
    @JvmField val primary = LayoutAlignment("top")
}

object Alignments {
    @JvmField val horizontal = LayoutAlignment("centerHorizontally")
}

data class ColumnPolicy(val arrangement: LayoutAlignment, val alignment: LayoutAlignment)

object ColumnPolicies {
    @JvmStatic fun create(arrangement: LayoutAlignment, alignment: LayoutAlignment, composer: UiComposer, changed: Int) =
        ColumnPolicy(arrangement, alignment)
}

object ModifierMaterializer {
    /** Resolves composed modifier elements; plain elements, as here, stay as they are. */
    @JvmStatic fun materialize(composer: UiComposer, modifier: UiModifier) = modifier
}

object CardScope

object Cards {
    /**
     * Shape, colors, elevation and border are ignored here, while Material's Card applies them.
     */
    @JvmStatic fun card(
        modifier: UiModifier?, shape: Any?, colors: Any?, elevation: Any?, border: Any?,
        content: (CardScope, UiComposer, Int) -> Unit, composer: UiComposer, changed: Int, defaults: Int,
    ) {
        (composer as wF).node("Card", modifier) { content(CardScope, composer, 0) }
    }
}

/** Vector art: a size and one path. */
class VectorIcon(@JvmField val name: String, @JvmField val width: Float, @JvmField val height: Float, @JvmField val path: String)

class IconPainter(@JvmField val icon: VectorIcon)

object IconPainters {
    @JvmStatic fun remember(icon: VectorIcon, composer: UiComposer): IconPainter = IconPainter(icon).also { (composer as wF).d(it) }
}

object IconViews {
    @JvmStatic fun show(painter: IconPainter, modifier: UiModifier, composer: UiComposer, changed: Int, defaults: Int) {
        (composer as wF).node("Icon", modifier, "icon" to painter.icon.name, "modifier" to modifier)
    }
}

object TextViews {
    /**
     * Only the text is recorded; colour, font, alignment and line limits are ignored, unlike
     * Material's Text.
     */
    @JvmStatic fun text(
        text: String, modifier: UiModifier, color: Long, fontSize: Long, fontStyle: Any?, fontWeight: Any?,
        letterSpacing: Long, textAlign: Any?, lineHeight: Long, overflow: Int, softWrap: Boolean, maxLines: Int,
        minLines: Int, style: Any?, composer: UiComposer, changed: Int, changed1: Int, defaults: Int,
    ) {
        (composer as wF).node("Text", modifier, "text" to text)
    }
}

/** Colours as ARGB values. */
class ColorSet(@JvmField val textColor: Long, @JvmField val lineColor: Long)

object Themes {
    @JvmField val localColors = LocalKey(ColorSet(0xFF000000, 0xFF3F51B5))
}
