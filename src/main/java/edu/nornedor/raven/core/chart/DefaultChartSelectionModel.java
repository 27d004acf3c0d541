package edu.nornedor.raven.core.chart;

import java.util.List;

/**
 * Selects one chart of a list at a time and marks it, clearing the mark of the others.
 */
public class DefaultChartSelectionModel implements ChartSelectionModel {

    private final List<SignalChart<Long, Number>> charts;
    private SignalChart<Long, Number> selected;

    /** @param charts the window's charts; the list is read at each selection, so later charts count */
    public DefaultChartSelectionModel(List<SignalChart<Long, Number>> charts) {
        this.charts = charts;
    }

    @Override
    public SignalChart<Long, Number> getSelected() {
        return selected;
    }

    @Override
    public void select(SignalChart<Long, Number> chart) {
        selected = chart;
        for (SignalChart<Long, Number> c : charts) {
            c.getChart().setSelected(c == chart);
        }
    }
}
