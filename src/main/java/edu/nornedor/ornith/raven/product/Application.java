package edu.nornedor.ornith.raven.product;

import edu.nornedor.ornith.raven.prefs.PreferenceManager;
import edu.nornedor.ornith.raven.util.RavenAlert;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javafx.scene.control.Alert;
import javafx.scene.image.Image;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The program's shared services: preferences, language, icon and the update check.
 */
public final class Application {

    private static final Logger sLog = LoggerFactory.getLogger(Application.class);

    /**
     * The system property holding the update feed's address. Its default is the stand-in feed
     * file under stubs/, relative to the directory the program is started in.
     */
    private static final String UPDATE_FEED_PROPERTY = "raven.update.feed";
    private static final String DEFAULT_UPDATE_FEED = "file:stubs/update-feed.properties";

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

    /** @return the program's version, as set by the build */
    public static String getVersion() {
        try {
            return load(Application.class.getResource("version.properties")).getProperty("version");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Reads the latest version from the update feed and tells the user what it found.
     *
     * @param quiet true reports only a newer version, false always reports
     */
    public static void checkForUpdates(boolean quiet) {
        ResourceBundle bundle = LANGUAGES.getResourceBundle("LTSA");
        String title = bundle.getString("updates.title");
        String own = getVersion();
        String feed = System.getProperty(UPDATE_FEED_PROPERTY, DEFAULT_UPDATE_FEED);
        Alert alert;
        try {
            String newer = newerVersion(feed, own);
            if (newer != null) {
                alert = RavenAlert.info(MessageFormat.format(bundle.getString("updates.newer.0.1"), newer, own), title);
            } else if (quiet) {
                return;
            } else {
                alert = RavenAlert.info(MessageFormat.format(bundle.getString("updates.up.to.date.0"), own), title);
            }
        } catch (IOException | IllegalArgumentException e) {
            sLog.warn("Update check with feed {} failed", feed, e);
            if (quiet) {
                return;
            }
            alert = RavenAlert.error(MessageFormat.format(bundle.getString("updates.failed.0"), e), title);
        }
        // Without a header the alert shows JavaFX's generic "Message"; the title says enough.
        alert.setHeaderText(null);
        alert.showAndWait();
    }

    /**
     * @param feed the update feed's address
     * @param own  the running version
     * @return the feed's version if it is newer than own, else null
     * @throws IOException              if the feed cannot be read
     * @throws IllegalArgumentException if a version is not numbers separated by dots
     */
    static String newerVersion(String feed, String own) throws IOException {
        // A missing entry is "", which fails the number parsing like any other bad version.
        String latest = load(new URL(feed)).getProperty("version", "");
        return compareVersions(latest, own) > 0 ? latest : null;
    }

    /** Compares part by part as numbers, so 1.10.0 is after 1.9.0; missing parts count as 0. */
    private static int compareVersions(String a, String b) {
        String[] as = a.split("\\.");
        String[] bs = b.split("\\.");
        for (int i = 0; i < Math.max(as.length, bs.length); i++) {
            int c = Integer.compare(i < as.length ? Integer.parseInt(as[i]) : 0,
                    i < bs.length ? Integer.parseInt(bs[i]) : 0);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static Properties load(URL url) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = url.openStream()) {
            properties.load(in);
        }
        return properties;
    }
}
