package unnamed

import java.util.Locale

/**
 * The language the app speaks: 0 for Thai, 1 for English, after the device's language.
 */
object LanguageSettings {

    fun getLanguage(): Int = if (Locale.getDefault().language == "th") 0 else 1
}
