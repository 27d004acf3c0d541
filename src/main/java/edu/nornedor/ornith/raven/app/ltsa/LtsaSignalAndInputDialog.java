package edu.nornedor.ornith.raven.app.ltsa;

import edu.nornedor.raven.core.audio.SignalSource;
import edu.nornedor.raven.core.view.LtsaParams;

import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;

/**
 * Shows a new signal's information with the pad-gaps choice, and asks for the LTSA parameters.
 */
public class LtsaSignalAndInputDialog extends Dialog<ButtonType> {

    /** Creates the dialog with the signal part and the parameters form. */
    public LtsaSignalAndInputDialog() {
        throw new UnsupportedOperationException("[ltsa]");
    }

    /** @return the signal part's controller */
    public SignalController getSignalController() {
        throw new UnsupportedOperationException("[ltsa]");
    }

    /** @return the parameters as entered */
    public LtsaParams getLtsaParams() {
        throw new UnsupportedOperationException("[ltsa]");
    }

    /** The signal part: the signal's information and the pad-gaps choice. */
    public static class SignalController {

        /** @param signal the signal shown, which takes the pad-gaps choice on OK */
        public void setSignalSource(SignalSource signal) {
            throw new UnsupportedOperationException("[ltsa]");
        }
    }
}
