package edu.nornedor.raven.core.ui;

import edu.nornedor.ornith.raven.util.StyleUtils;

import javafx.concurrent.Worker;

import org.controlsfx.dialog.ProgressDialog;

/**
 * A progress dialog for a background task, in the application's style.
 */
public class RavenProgressDialog extends ProgressDialog {

    /** @param task the task whose progress is shown */
    public RavenProgressDialog(Worker<?> task) {
        super(task);
        getDialogPane().getStylesheets().add(StyleUtils.getRavenCss().toExternalForm());
    }
}
