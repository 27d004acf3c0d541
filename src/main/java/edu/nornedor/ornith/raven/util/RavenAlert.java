package edu.nornedor.ornith.raven.util;

import edu.nornedor.ornith.raven.product.Application;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.stage.Stage;

/**
 * Alerts in the application's style, with its icon.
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
        return titled(alert(Alert.AlertType.ERROR, content), title);
    }

    /**
     * @param content the message
     * @param title   the window title
     * @return an information alert, not yet shown
     */
    public static Alert info(String content, String title) {
        return titled(alert(Alert.AlertType.INFORMATION, content), title);
    }

    /**
     * @param content the message
     * @param title   the window title
     * @return a confirmation alert, not yet shown
     */
    public static Alert confirmation(String content, String title) {
        return titled(alert(Alert.AlertType.CONFIRMATION, content), title);
    }

    /**
     * @param type    the kind of alert
     * @param content the message
     * @param buttons the buttons offered; none gives the kind's usual buttons
     * @return the alert, not yet shown
     */
    public static Alert alert(Alert.AlertType type, String content, ButtonType... buttons) {
        Alert alert = new Alert(type, content, buttons);
        alert.getDialogPane().getStylesheets().add(StyleUtils.getRavenCss().toExternalForm());
        ((Stage) alert.getDialogPane().getScene().getWindow()).getIcons().add(Application.getIcon());
        return alert;
    }

    private static Alert titled(Alert alert, String title) {
        alert.setTitle(title);
        return alert;
    }
}
