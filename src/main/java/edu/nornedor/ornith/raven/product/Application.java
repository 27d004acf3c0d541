package edu.nornedor.ornith.raven.product;

import edu.nornedor.ornith.raven.prefs.PreferenceManager;

import java.util.prefs.Preferences;

import javafx.scene.image.Image;

/**
 * The program's shared services: preferences, language, icon and the update check.
 */
public final class Application {

    private static final PreferenceManager PREFERENCES =
            new PreferenceManager(Preferences.userRoot().node("edu/nornedor/ornith/raven"));
    private static final LanguageManager LANGUAGES = new LanguageManager(PREFERENCES);

    /** Loaded on first use, as loading an image needs the FX toolkit. */
    private static Image icon;

    private Application() {
    }

    /** @return the preference manager */
    public static PreferenceManager getPreferenceManager() {
        return PREFERENCES;
    }

    /** @return the language manager */
    public static LanguageManager getLanguageManager() {
        return LANGUAGES;
    }

    /** @return the icon of the program's windows */
    public static Image getIcon() {
        if (icon == null) {
            icon = new Image(Application.class.getResource("icon.png").toExternalForm());
        }
        return icon;
    }

    /** @param quiet true reports only a newer version, false always reports */
    public static void checkForUpdates(boolean quiet) {
        throw new UnsupportedOperationException("[settings]");
    }
}
