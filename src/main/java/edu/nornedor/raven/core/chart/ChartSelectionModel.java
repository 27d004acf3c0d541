package edu.nornedor.raven.core.chart;

/**
 * Keeps track of which chart of a window is selected.
 */
public interface ChartSelectionModel {

    /** @return the selected chart, or null */
    SignalChart<Long, Number> getSelected();

    /** @param chart the chart to select */
    void select(SignalChart<Long, Number> chart);
}
