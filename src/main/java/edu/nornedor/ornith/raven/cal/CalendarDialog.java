package edu.nornedor.ornith.raven.cal;

import edu.nornedor.ornith.raven.product.Application;
import edu.nornedor.ornith.raven.util.RavenAlert;
import edu.nornedor.ornith.raven.util.StyleUtils;
import edu.nornedor.raven.core.audio.SignalSource;
import edu.nornedor.raven.core.audio.SignalSourceBuilder;
import edu.nornedor.raven.core.ui.RavenProgressDialog;
import edu.nornedor.raven.core.utils.FXUtils;

import java.nio.file.Path;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.List;
import java.util.NavigableMap;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.concurrent.Task;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lets the user pick a range of recording days; its result is the signal of those days.
 */
public class CalendarDialog extends Dialog<SignalSource> {

    private static final Logger sLog = LoggerFactory.getLogger(CalendarDialog.class);

    private static CalendarDialog instance;

    private final ResourceBundle bundle = Application.getLanguageManager().getResourceBundle("LTSA");
    private final ListView<String> days = new ListView<>();
    private final DatePicker firstDay = new DatePicker();
    private final DatePicker lastDay = new DatePicker();

    /** @return the one dialog */
    public static CalendarDialog getInstance() {
        // Made on first use, as a dialog needs the FX toolkit.
        if (instance == null) {
            instance = new CalendarDialog();
        }
        return instance;
    }

    private CalendarDialog() {
        setTitle(bundle.getString("recording.days"));
        setHeaderText(bundle.getString("pick.first.and.last.day"));
        GridPane picks = new GridPane();
        picks.setHgap(10);
        picks.setVgap(10);
        picks.addRow(0, new Label(bundle.getString("first.day")), firstDay);
        picks.addRow(1, new Label(bundle.getString("last.day")), lastDay);
        getDialogPane().setContent(new VBox(10, days, picks));
        getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
        getDialogPane().getStylesheets().add(StyleUtils.getRavenCss().toExternalForm());
        ((Stage) getDialogPane().getScene().getWindow()).getIcons().add(Application.getIcon());
        // A reversed range, or days with no recording, would give an empty signal. The list of
        // days changes with each folder, even when the picked days stay the same.
        getDialogPane().lookupButton(ButtonType.OK).disableProperty().bind(Bindings.createBooleanBinding(
                () -> pickedFiles().isEmpty(), firstDay.valueProperty(), lastDay.valueProperty(),
                days.getItems()));
        // The dialog is reused, and the controller may hold another folder each time.
        setOnShowing(e -> refresh());
        setResultConverter(button -> button == ButtonType.OK ? build(pickedFiles()) : null);
    }

    private List<Path> pickedFiles() {
        LocalDate first = firstDay.getValue();
        LocalDate last = lastDay.getValue();
        if (first == null || last == null || last.isBefore(first)) {
            return List.of();
        }
        return CalendarController.getInstance().getFiles(first, last);
    }

    private void refresh() {
        NavigableMap<LocalDate, Integer> counts = CalendarController.getInstance().getDayCounts();
        days.getItems().setAll(counts.entrySet().stream().map(day -> MessageFormat.format(
                bundle.getString("day.0.files.1"), day.getKey().toString(), day.getValue())).toList());
        // A folder without sound files has no days to offer.
        LocalDate first = counts.isEmpty() ? null : counts.firstKey();
        LocalDate last = counts.isEmpty() ? null : counts.lastKey();
        firstDay.setValue(first);
        lastDay.setValue(last);
        if (first != null) {
            FXUtils.restrictDatePicker(firstDay, first, last);
            FXUtils.restrictDatePicker(lastDay, first, last);
        }
    }

    private SignalSource build(List<Path> files) {
        Task<SignalSource> task = SignalSourceBuilder.taskForList(files, null, false);
        RavenProgressDialog progress = new RavenProgressDialog(task);
        progress.setTitle(bundle.getString("building.signal"));
        new Thread(task).start();
        // The progress dialog closes itself when the task ends, done or failed.
        progress.showAndWait();
        Throwable error = task.getException();
        if (error != null) {
            sLog.error("Cannot build the signal of the picked days", error);
            // The builder wraps the reason a file cannot be read.
            Throwable reason = error.getCause() == null ? error : error.getCause();
            Alert alert = RavenAlert.error(reason.getMessage(), bundle.getString("error.opening.signal"));
            alert.setHeaderText(bundle.getString("an.error.occurred.when.opening.the.signal"));
            alert.showAndWait();
            return null;
        }
        return task.getValue();
    }
}
