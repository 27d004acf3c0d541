package edu.nornedor.raven.core.chart;

import edu.nornedor.raven.core.view.SelectionDisplayHandler;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.scene.chart.Axis;
import javafx.scene.layout.Pane;

/**
 * Overlay over a chart's plot area that draws the active selection and the selections of the
 * window's event tables.
 */
public class SelectionRegion extends Pane
        implements ChangeListener<EventDefinition>, ListChangeListener<EventDefinition> {

    /** What the chart's vertical axis shows, and so how a selection's band is drawn. */
    public enum AxisType {
        /** Frequency in Hz: a selection covers its band. */
        FREQUENCY,
        /** Amplitude: a selection covers the full height. */
        AMPLITUDE
    }

    /**
     * @param xAxis    the chart's time axis
     * @param yAxis    the chart's vertical axis
     * @param axisType what the vertical axis shows
     */
    public SelectionRegion(Axis<?> xAxis, Axis<?> yAxis, AxisType axisType) {
        throw new UnsupportedOperationException("[window]");
    }

    /** @param window the window whose selections are drawn */
    public void setSignalWindow(SelectionDisplayHandler window) {
        throw new UnsupportedOperationException("[window]");
    }

    /** @param visible whether the table selections are drawn */
    public void setViewsVisible(boolean visible) {
        throw new UnsupportedOperationException("[tables]");
    }

    @Override
    public void changed(ObservableValue<? extends EventDefinition> observable, EventDefinition oldValue,
                        EventDefinition newValue) {
        throw new UnsupportedOperationException("[window]");
    }

    @Override
    public void onChanged(Change<? extends EventDefinition> change) {
        throw new UnsupportedOperationException("[tables]");
    }
}
