package unnamed

import java.util.Locale

/** The app's language setting: follow the system, or a chosen language. */
sealed interface LocaleSetting

data object SystemLocaleSetting : LocaleSetting

/**
 * A language the user picked, used in place of the system one.
 */
data class CustomLocaleSetting(val option: LocaleOption) : LocaleSetting

/** A language the user can choose. */
data class LocaleOption(val locale: Locale)
