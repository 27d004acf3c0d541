package edu.nornedor.raven.core.ui;

import edu.nornedor.ornith.raven.util.StyleUtils;

import javafx.concurrent.Worker;
import javafx.scene.control.ButtonType;

import org.controlsfx.dialog.ProgressDialog;

/**
 * A progress dialog for a background task with a Cancel button that cancels the task.
 */
public class ProgressDialogWithCancel extends ProgressDialog {

    /** @param task the task whose progress is shown */
    public ProgressDialogWithCancel(Worker<?> task) {
        super(task);
        getDialogPane().getStylesheets().add(StyleUtils.getRavenCss().toExternalForm());
        getDialogPane().getButtonTypes().add(ButtonType.CANCEL);
        // The Cancel button, Escape and the window's close box all ask to close. ProgressDialog
        // also closes the dialog itself when the task ends, when cancelling is no longer wanted:
        // a task that has just succeeded would otherwise be reported cancelled.
        setOnCloseRequest(e -> {
            if (task.isRunning()) {
                task.cancel();
            }
        });
    }
}
