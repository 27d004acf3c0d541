package edu.nornedor.raven.core.ui;

import edu.nornedor.ornith.raven.product.Application;
import edu.nornedor.ornith.raven.util.StyleUtils;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.application.HostServices;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.stage.Stage;

/**
 * Shows the program's name and version.
 */
public class AboutDialog extends Dialog<ButtonType> {

    private static AboutDialog instance;

    private AboutDialog(Stage owner) {
        ResourceBundle bundle = ResourceBundle.getBundle("raven-core", Locale.getDefault());
        initOwner(owner);
        setTitle(bundle.getString("about.title"));
        // The main window's title is the program's name.
        setHeaderText(owner.getTitle());
        setContentText(MessageFormat.format(bundle.getString("about.version.0"), Application.getVersion()));
        getDialogPane().getStylesheets().add(StyleUtils.getRavenCss().toExternalForm());
        ((Stage) getDialogPane().getScene().getWindow()).getIcons().add(Application.getIcon());
        getDialogPane().getButtonTypes().add(ButtonType.OK);
    }

    /**
     * @param owner        the window the dialog belongs to; the first call's owner is kept
     * @param hostServices the application's host services; unused, as there is no web page to
     *                     open
     * @return the one dialog
     */
    public static AboutDialog getInstance(Stage owner, HostServices hostServices) {
        if (instance == null) {
            instance = new AboutDialog(owner);
        }
        return instance;
    }
}
