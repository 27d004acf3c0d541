package edu.nornedor.ornith.raven.product;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Knows the language the program shows its texts in.
 */
public class LanguageManager {

    /** @return the language of this run */
    public Locale getActiveLocale() {
        throw new UnsupportedOperationException("[window]");
    }

    /**
     * @param name the bundle's base name
     * @return the bundle in the active language
     */
    public ResourceBundle getResourceBundle(String name) {
        throw new UnsupportedOperationException("[window]");
    }

    /** Lets the user pick the language of the next start. */
    public void doSelectionDialog() {
        throw new UnsupportedOperationException("[settings]");
    }
}
