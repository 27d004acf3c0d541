package edu.nornedor.ornith.raven.product;

import edu.nornedor.ornith.raven.prefs.PreferenceManager;
import edu.nornedor.ornith.raven.prefs.StringPreference;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Knows the language the program shows its texts in. The choice is a preference read at start,
 * so a new choice takes effect at the next start.
 */
public class LanguageManager {

    private final StringPreference language;
    private final Locale activeLocale;

    /** @param preferences where the chosen language is kept */
    public LanguageManager(PreferenceManager preferences) {
        language = preferences.createPrivateStringPreference("language", Locale.ENGLISH.toLanguageTag());
        activeLocale = Locale.forLanguageTag(language.getValue());
    }

    /** @return the language of this run */
    public Locale getActiveLocale() {
        return activeLocale;
    }

    /**
     * @param name the bundle's base name
     * @return the bundle in the active language
     */
    public ResourceBundle getResourceBundle(String name) {
        return ResourceBundle.getBundle(name, activeLocale);
    }

    /** Lets the user pick the language of the next start. */
    public void doSelectionDialog() {
        throw new UnsupportedOperationException("[settings]");
    }
}
