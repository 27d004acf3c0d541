package edu.nornedor.ornith.raven.util;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

/**
 * Alerts in the application's style.
 */
public final class RavenAlert {

    private RavenAlert() {
    }

    /**
     * @param content the message
     * @param title   the window title
     * @return an error alert, not yet shown
     */
    public static Alert error(String content, String title) {
        throw new UnsupportedOperationException("[window]");
    }

    /**
     * @param content the message
     * @param title   the window title
     * @return an information alert, not yet shown
     */
    public static Alert info(String content, String title) {
        throw new UnsupportedOperationException("[window]");
    }

    /**
     * @param content the message
     * @param title   the window title
     * @return a confirmation alert, not yet shown
     */
    public static Alert confirmation(String content, String title) {
        throw new UnsupportedOperationException("[window]");
    }

    /**
     * @param type    the kind of alert
     * @param content the message
     * @param buttons the buttons offered
     * @return the alert, not yet shown
     */
    public static Alert alert(Alert.AlertType type, String content, ButtonType... buttons) {
        throw new UnsupportedOperationException("[window]");
    }
}
