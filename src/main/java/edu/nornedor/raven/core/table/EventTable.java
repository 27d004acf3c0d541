package edu.nornedor.raven.core.table;

import edu.nornedor.raven.core.chart.EventDefinition;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

/**
 * One event table: a named list of committed selections, which knows whether it changed since
 * it was last saved or opened.
 */
public class EventTable {

    private final String name;
    private final ObservableList<EventDefinition> selections = FXCollections.observableArrayList();
    private boolean modified;

    /** @param name the table's name */
    public EventTable(String name) {
        this.name = name;
        selections.addListener((ListChangeListener<EventDefinition>) change -> modified = true);
    }

    /** @return the table's name, also its file name when saved */
    public String getName() {
        return name;
    }

    /** @return the selections, in the order they were committed */
    public ObservableList<EventDefinition> getSelectionList() {
        return selections;
    }

    /** @return whether it changed since it was last saved or opened */
    public boolean isModified() {
        return modified;
    }

    /** @param modified whether it changed since it was last saved or opened */
    public void setModified(boolean modified) {
        this.modified = modified;
    }
}
