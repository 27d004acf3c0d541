package edu.nornedor.raven.core.ui;

import javafx.application.HostServices;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.stage.Stage;

/**
 * Shows the program's name and version.
 */
public class AboutDialog extends Dialog<ButtonType> {

    /**
     * @param owner        the window the dialog belongs to
     * @param hostServices the application's host services
     * @return the one dialog
     */
    public static AboutDialog getInstance(Stage owner, HostServices hostServices) {
        throw new UnsupportedOperationException("[settings]");
    }
}
