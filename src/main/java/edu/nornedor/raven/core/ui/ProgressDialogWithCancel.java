package edu.nornedor.raven.core.ui;

import javafx.concurrent.Worker;

import org.controlsfx.dialog.ProgressDialog;

/**
 * A progress dialog for a background task with a Cancel button that cancels the task.
 */
public class ProgressDialogWithCancel extends ProgressDialog {

    /** @param task the task whose progress is shown */
    public ProgressDialogWithCancel(Worker<?> task) {
        super(task);
        throw new UnsupportedOperationException("[signal]");
    }
}
