package edu.nornedor.raven.core.table;

import edu.nornedor.ornith.raven.util.RavenAlert;
import edu.nornedor.raven.core.chart.EventDefinition;
import edu.nornedor.raven.core.view.SelectionDisplayHandler;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.function.Function;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.stage.FileChooser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller of the tab pane of event tables below a window's charts. Each tab shows one table;
 * committed selections go into the table of the selected tab. Tables are saved as tab-separated
 * text with a header line, times in seconds after the signal's reference.
 */
public class EventTabPaneController implements ChangeListener<EventDefinition> {

    private static final Logger sLog = LoggerFactory.getLogger(EventTabPaneController.class);

    /** The file type of saved event tables. */
    public static final FileChooser.ExtensionFilter EXT_FILTER =
            new FileChooser.ExtensionFilter("Raven Table", "*.raventable");

    private static final String HEADER = "Selection\tBegin Time (s)\tEnd Time (s)\tLow Freq (Hz)\tHigh Freq (Hz)";
    private static final DateTimeFormatter CLOCK =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS").withZone(ZoneOffset.UTC);

    private final ResourceBundle bundle = ResourceBundle.getBundle("raven-core", Locale.getDefault());

    @FXML
    private TabPane tabPane;
    private SelectionDisplayHandler window;

    /** @return the pane's FXML file */
    public static URL getFXML() {
        return EventTabPaneController.class.getResource("EventTabPane.fxml");
    }

    /**
     * Joins the pane to its window and opens the first, empty table.
     *
     * @param window the window whose selections are committed to the tables
     * @throws IOException never here; kept for the callers that expect it
     */
    public void postInit(SelectionDisplayHandler window) throws IOException {
        this.window = window;
        addEmptyTable();
    }

    /** @return the table of the selected tab, or null */
    public EventTable getCurrentTable() {
        Tab tab = tabPane.getSelectionModel().getSelectedItem();
        return tab == null ? null : (EventTable) tab.getUserData();
    }

    /**
     * @param file a saved table to open in a new tab
     * @throws IOException when it cannot be read
     */
    public void openTable(File file) throws IOException {
        EventTable table = new EventTable(file.getName().replaceFirst("\\.raventable$", ""));
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        for (String line : lines.subList(Math.min(1, lines.size()), lines.size())) {
            String[] f = line.split("\t");
            table.getSelectionList().add(new EventDefinition(nanos(f[1]), nanos(f[2]),
                    Double.parseDouble(f[3]), Double.parseDouble(f[4])));
        }
        table.setModified(false);
        addTable(table);
    }

    /**
     * @param file  the file to write
     * @param table the table to save
     * @throws IOException when it cannot be written
     */
    public void saveTable(File file, EventTable table) throws IOException {
        List<String> lines = new ArrayList<>();
        lines.add(HEADER);
        int number = 1;
        for (EventDefinition e : table.getSelectionList()) {
            lines.add(number++ + "\t" + seconds(e.getMinTime()) + "\t" + seconds(e.getMaxTime()) + "\t"
                    + e.getLowFrequency() + "\t" + e.getHighFrequency());
        }
        Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
        table.setModified(false);
    }

    /**
     * @param file the file to write the current table to
     * @throws IOException when it cannot be written
     */
    public void saveCurrentTable(File file) throws IOException {
        saveTable(file, getCurrentTable());
    }

    /**
     * Offers to save each table with unsaved selections, then closes all tables and opens a new,
     * empty one.
     *
     * @param viewName the view named in the question
     * @return false when the user cancels; then every table stays as it was
     */
    public boolean offerToSaveAndCloseAllTabs(String viewName) {
        for (Tab tab : tabPane.getTabs()) {
            EventTable table = (EventTable) tab.getUserData();
            if (!table.isModified() || table.getSelectionList().isEmpty()) {
                continue;
            }
            Alert alert = RavenAlert.alert(Alert.AlertType.CONFIRMATION,
                    MessageFormat.format(bundle.getString("save.table.0.of.the.1"), table.getName(), viewName),
                    ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
            Optional<ButtonType> answer = alert.showAndWait();
            if (answer.isEmpty() || answer.get() == ButtonType.CANCEL) {
                return false;
            }
            if (answer.get() == ButtonType.YES) {
                FileChooser chooser = new FileChooser();
                chooser.getExtensionFilters().add(EXT_FILTER);
                chooser.setInitialFileName(table.getName() + ".raventable");
                File file = chooser.showSaveDialog(tabPane.getScene().getWindow());
                if (file == null) {
                    return false;
                }
                try {
                    saveTable(file, table);
                } catch (IOException e) {
                    sLog.error("Failed to save event table {}", file, e);
                    return false;
                }
            }
        }
        for (Tab tab : tabPane.getTabs()) {
            window.removeSelectionList(((EventTable) tab.getUserData()).getSelectionList());
        }
        tabPane.getTabs().clear();
        addEmptyTable();
        return true;
    }

    /**
     * @param selection a drawn, committed selection
     * @return a menu to zoom to it or delete it
     */
    public ContextMenu getSelectionMenu(EventDefinition selection) {
        MenuItem zoom = new MenuItem(bundle.getString("zoom.to.selection"));
        zoom.setOnAction(e -> window.zoomToSelection(selection));
        MenuItem delete = new MenuItem(bundle.getString("delete.selection"));
        delete.setOnAction(e -> {
            // Made active first, so that deleting goes the way the Backspace key does.
            window.updateActiveSelection(selection.getMinTime(), selection.getMaxTime(),
                    selection.getLowFrequency(), selection.getHighFrequency(), false);
            window.deleteActiveSelection();
        });
        return new ContextMenu(zoom, delete);
    }

    /** Selects the row of the current table that is the new active selection, if any. */
    @Override
    public void changed(ObservableValue<? extends EventDefinition> observable, EventDefinition oldValue,
                        EventDefinition newValue) {
        Tab tab = tabPane.getSelectionModel().getSelectedItem();
        if (tab != null) {
            TableView<?> view = (TableView<?>) tab.getContent();
            view.getSelectionModel().clearSelection();
            view.getSelectionModel().select(view.getItems().indexOf(newValue));
        }
    }

    /** Opens the first table of a pane that has none, so committed selections have a place. */
    private void addEmptyTable() {
        addTable(new EventTable(MessageFormat.format(bundle.getString("table.0"), 1)));
    }

    private void addTable(EventTable table) {
        TableView<EventDefinition> view = new TableView<>(table.getSelectionList());
        view.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY_FLEX_LAST_COLUMN);
        view.getColumns().add(column("selection", e -> view.getItems().indexOf(e) + 1));
        view.getColumns().add(column("begin.time", e -> CLOCK.format(window.getReference().plusNanos(e.getMinTime()))));
        view.getColumns().add(column("end.time", e -> CLOCK.format(window.getReference().plusNanos(e.getMaxTime()))));
        view.getColumns().add(column("low.freq", e -> String.format("%.1f", e.getLowFrequency())));
        view.getColumns().add(column("high.freq", e -> String.format("%.1f", e.getHighFrequency())));
        Tab tab = new Tab(table.getName(), view);
        tab.setUserData(table);
        tab.setClosable(false);
        window.addSelectionList(table.getSelectionList());
        tabPane.getTabs().add(tab);
        tabPane.getSelectionModel().select(tab);
    }

    private TableColumn<EventDefinition, Object> column(String key, Function<EventDefinition, Object> value) {
        TableColumn<EventDefinition, Object> column = new TableColumn<>(bundle.getString(key));
        column.setCellValueFactory(cell -> new ReadOnlyObjectWrapper<>(value.apply(cell.getValue())));
        column.setSortable(false);
        return column;
    }

    private static String seconds(long nanos) {
        return BigDecimal.valueOf(nanos, 9).toPlainString();
    }

    private static long nanos(String seconds) {
        return new BigDecimal(seconds).movePointRight(9).longValueExact();
    }
}
