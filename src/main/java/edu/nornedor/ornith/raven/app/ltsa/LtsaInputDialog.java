/*
 * Builds the LTSA parameters dialog: a fresh LtsaParamsController supplies the form, and an
 * optional node can be stacked above it. OK stays disabled until the form is valid. The result is
 * only the pressed button, so callers read the values afterwards through getParamsController().
 */
package edu.nornedor.ornith.raven.app.ltsa;

import edu.nornedor.ornith.raven.product.Application;
import edu.nornedor.ornith.raven.util.StyleUtils;

import javafx.scene.Node;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * Asks for the LTSA parameters.
 */
public class LtsaInputDialog extends Dialog<ButtonType> {

    private final LtsaParamsController paramsController = new LtsaParamsController();

    /** Creates the dialog with the parameters form. */
    public LtsaInputDialog() {
        // No node above, so the form alone is the content.
        this(null);
    }

    /**
     * @param above shown above the form, or null
     */
    LtsaInputDialog(Node above) {
        setTitle(Application.getLanguageManager().getResourceBundle("LTSA").getString("ltsa.parameters"));
        // With a node above, a VBox with 12 px spacing puts it over the form.
        getDialogPane().setContent(above == null ? paramsController.getForm()
                : new VBox(12, above, paramsController.getForm()));
        getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
        // OK is bound to the negation of the validity binding, so it is enabled only while both
        // resolutions parse as numbers above zero.
        getDialogPane().lookupButton(ButtonType.OK).disableProperty().bind(paramsController.validProperty().not());
        getDialogPane().getStylesheets().add(StyleUtils.getRavenCss().toExternalForm());
        ((Stage) getDialogPane().getScene().getWindow()).getIcons().add(Application.getIcon());
    }

    /** @return the parameters form's controller */
    public LtsaParamsController getParamsController() {
        return paramsController;
    }
}
