/*
 * Wraps a Locale collector so it accepts locale settings: the system setting becomes the JVM
 * default locale, a custom one its option's locale.
 */
package unnamed

import java.util.Locale
import kotlinx.coroutines.flow.FlowCollector

fun dataToLocale(delegate: FlowCollector<Locale>): FlowCollector<LocaleSetting> = FlowCollector { value: LocaleSetting ->
    val locale = when (value) {
        SystemLocaleSetting -> Locale.getDefault()
        is CustomLocaleSetting -> value.option.locale
        else -> throw NoWhenBranchMatchedException()
    }
    delegate.emit(locale)
}
