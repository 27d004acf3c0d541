package edu.nornedor.ornith.raven.prefs;

import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;

/**
 * Shows the program's preferences and stores the changes on OK.
 */
public class PreferenceDialog extends Dialog<ButtonType> {

    /** @return the one dialog */
    public static PreferenceDialog getInstance() {
        throw new UnsupportedOperationException("[settings]");
    }
}
