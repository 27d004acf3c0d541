package edu.nornedor.raven.core.table;

import edu.nornedor.raven.core.chart.EventDefinition;
import edu.nornedor.raven.core.view.SelectionDisplayHandler;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.stage.FileChooser;

/**
 * Controller of the tab pane of event tables below a window's charts.
 */
public class EventTabPaneController implements ChangeListener<EventDefinition> {

    /** The file type of saved event tables. */
    public static final FileChooser.ExtensionFilter EXT_FILTER =
            new FileChooser.ExtensionFilter("Raven Table", "*.raventable");

    /** @return the pane's FXML file */
    public static URL getFXML() {
        return EventTabPaneController.class.getResource("EventTabPane.fxml");
    }

    /**
     * Joins the pane to its window.
     *
     * @param window the window whose selections are committed to the tables
     * @throws IOException when the first table cannot be created
     */
    public void postInit(SelectionDisplayHandler window) throws IOException {
        throw new UnsupportedOperationException("[window]");
    }

    /** @return the table of the selected tab, or null */
    public EventTable getCurrentTable() {
        throw new UnsupportedOperationException("[tables]");
    }

    /**
     * @param file a saved table to open in a new tab
     * @throws IOException when it cannot be read
     */
    public void openTable(File file) throws IOException {
        throw new UnsupportedOperationException("[tables]");
    }

    /**
     * @param file  the file to write
     * @param table the table to save
     * @throws IOException when it cannot be written
     */
    public void saveTable(File file, EventTable table) throws IOException {
        throw new UnsupportedOperationException("[tables]");
    }

    /**
     * @param file the file to write the current table to
     * @throws IOException when it cannot be written
     */
    public void saveCurrentTable(File file) throws IOException {
        throw new UnsupportedOperationException("[tables]");
    }

    /**
     * Offers to save each table with unsaved changes, then closes all tables.
     *
     * @param viewName the view named in the question
     * @return false when the user cancels
     */
    public boolean OfferToSaveAndCloseAllTabs(String viewName) {
        throw new UnsupportedOperationException("[tables]");
    }

    @Override
    public void changed(ObservableValue<? extends EventDefinition> observable, EventDefinition oldValue,
                        EventDefinition newValue) {
        throw new UnsupportedOperationException("[tables]");
    }
}
