package edu.nornedor.ornith.raven.app.ltsa;

import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;

/**
 * Asks for the LTSA parameters.
 */
public class LtsaInputDialog extends Dialog<ButtonType> {

    /** Creates the dialog with the parameters form. */
    public LtsaInputDialog() {
        throw new UnsupportedOperationException("[ltsa]");
    }

    /** @return the parameters form's controller */
    public LtsaParamsController getParamsController() {
        throw new UnsupportedOperationException("[ltsa]");
    }
}
