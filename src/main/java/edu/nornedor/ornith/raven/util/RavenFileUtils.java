package edu.nornedor.ornith.raven.util;

import edu.nornedor.ornith.raven.prefs.StringPreference;

import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;

/**
 * File chooser helpers.
 */
public final class RavenFileUtils {

    private RavenFileUtils() {
    }

    /**
     * @param pref    the remembered folder
     * @param chooser starts there when the folder exists
     */
    public static void setLastDirFromPref(StringPreference pref, FileChooser chooser) {
        throw new UnsupportedOperationException("[window]");
    }

    /**
     * @param pref    the remembered folder
     * @param chooser starts there when the folder exists
     */
    public static void setLastDirFromPref(StringPreference pref, DirectoryChooser chooser) {
        throw new UnsupportedOperationException("[window]");
    }
}
