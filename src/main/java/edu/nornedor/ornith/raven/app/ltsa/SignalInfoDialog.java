package edu.nornedor.ornith.raven.app.ltsa;

import edu.nornedor.raven.core.audio.SignalSource;

import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;

/**
 * Lists a signal's files, each marked present or missing, with OK and Cancel.
 */
public class SignalInfoDialog extends Dialog<ButtonType> {

    /** @param signal the signal to list */
    public SignalInfoDialog(SignalSource signal) {
        throw new UnsupportedOperationException("[signal]");
    }

    /** @return the number of files that exist */
    public int getExistFilesCount() {
        throw new UnsupportedOperationException("[signal]");
    }

    /** @return the number of files that are missing */
    public int getNonExistFilesCount() {
        throw new UnsupportedOperationException("[signal]");
    }
}
