package edu.nornedor.ornith.raven.product;

import edu.nornedor.ornith.raven.prefs.PreferenceManager;

import javafx.scene.image.Image;

/**
 * The program's shared services: preferences, language, icon and the update check.
 */
public final class Application {

    private Application() {
    }

    /** @return the preference manager */
    public static PreferenceManager getPreferenceManager() {
        throw new UnsupportedOperationException("[window]");
    }

    /** @return the language manager */
    public static LanguageManager getLanguageManager() {
        throw new UnsupportedOperationException("[window]");
    }

    /** @return the icon of the program's windows */
    public static Image getIcon() {
        throw new UnsupportedOperationException("[window]");
    }

    /** @param quiet true reports only a newer version, false always reports */
    public static void checkForUpdates(boolean quiet) {
        throw new UnsupportedOperationException("[settings]");
    }
}
