package edu.nornedor.ornith.raven.util;

import edu.nornedor.ornith.raven.prefs.StringPreference;

import java.io.File;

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
        File dir = existingDir(pref);
        if (dir != null) {
            chooser.setInitialDirectory(dir);
        }
    }

    /**
     * @param pref    the remembered folder
     * @param chooser starts there when the folder exists
     */
    public static void setLastDirFromPref(StringPreference pref, DirectoryChooser chooser) {
        File dir = existingDir(pref);
        if (dir != null) {
            chooser.setInitialDirectory(dir);
        }
    }

    private static File existingDir(StringPreference pref) {
        // A chooser given a folder that is gone fails to open, so such a folder is not used.
        if (pref.getValue() == null) {
            return null;
        }
        File dir = new File(pref.getValue());
        return dir.isDirectory() ? dir : null;
    }
}
