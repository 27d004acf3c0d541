package edu.nornedor.raven.core.table;

import edu.nornedor.raven.core.chart.EventDefinition;

import javafx.collections.ObservableList;

/**
 * One event table: a named list of committed selections.
 */
public class EventTable {

    /** @return the table's name, also its file name when saved */
    public String getName() {
        throw new UnsupportedOperationException("[tables]");
    }

    /** @return the selections, in the order they were committed */
    public ObservableList<EventDefinition> getSelectionList() {
        throw new UnsupportedOperationException("[tables]");
    }
}
