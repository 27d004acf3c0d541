package edu.nornedor.raven.core.chart;

import edu.nornedor.raven.core.colormap.InterpolatedColorMap;
import edu.nornedor.raven.core.gram.GramParameters;
import edu.nornedor.raven.core.view.SignalChartWindow;

import java.time.Instant;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableFloatArray;
import javafx.scene.chart.NumberAxis;
import javafx.scene.paint.Color;

/**
 * Shows the spectrogram of a window's samples.
 */
public class GramChart extends SelectionCanvasChart<Long, Number, ObservableFloatArray>
        implements SignalChart<Long, Number>, PlaybackViewer<Number> {

    /**
     * @param window the window holding the chart and its samples
     * @param xAxis  the time axis
     * @param yAxis  the vertical axis
     */
    public GramChart(SignalChartWindow window, GramParameters params, InstantAxis xAxis, NumberAxis yAxis) {
        super(xAxis, yAxis, SelectionRegion.AxisType.FREQUENCY);
        throw new UnsupportedOperationException("[spectrogram]");
    }

    /** @return the chart's colour map */
    public InterpolatedColorMap getColorMap() {
        throw new UnsupportedOperationException("[spectrogram]");
    }

    /** Redraws the spectrogram with the current colour map settings. */
    public void updateGramChartLayout() {
        throw new UnsupportedOperationException("[spectrogram]");
    }

    /** @return the parameters the shown spectrogram was computed with */
    public GramParameters getGramParams() {
        throw new UnsupportedOperationException("[spectrogram]");
    }

    /**
     * Computes the spectrogram of the samples anew.
     *
     * @param samples the window's samples
     * @param params  the spectrogram parameters
     */
    public void processGramImage(ObservableFloatArray samples, GramParameters params) {
        throw new UnsupportedOperationException("[spectrogram]");
    }

    @Override
    protected void onLayoutChartChildren() {
        throw new UnsupportedOperationException("[spectrogram]");
    }

    @Override
    public ObservableFloatArray getData() {
        throw new UnsupportedOperationException("[spectrogram]");
    }

    @Override
    public void setData(ObservableFloatArray data) {
        throw new UnsupportedOperationException("[spectrogram]");
    }

    @Override
    public ObjectProperty<ObservableFloatArray> dataProperty() {
        throw new UnsupportedOperationException("[spectrogram]");
    }

    @Override
    public BaseChart getChart() {
        return this;
    }

    @Override
    public void updateVisibleExtent(HorizontalExtent horizontalExtent, VerticalExtent verticalExtent) {
        throw new UnsupportedOperationException("[spectrogram]");
    }

    @Override
    public void setColorMap(InterpolatedColorMap colorMap) {
        throw new UnsupportedOperationException("[spectrogram]");
    }

    @Override
    public String getViewName() {
        throw new UnsupportedOperationException("[spectrogram]");
    }

    @Override
    public void updateReferenceTime(Instant instant) {
        throw new UnsupportedOperationException("[spectrogram]");
    }

    @Override
    public void setXAxisVisible(boolean b) {
        throw new UnsupportedOperationException("[spectrogram]");
    }

    @Override
    public void setYAxisVisible(boolean b) {
        throw new UnsupportedOperationException("[spectrogram]");
    }

    @Override
    public void setPlaybackBarColor(Color color) {
        throw new UnsupportedOperationException("[spectrogram]");
    }

    @Override
    public void setPlaybackBarPositionProperty(ObservableValue<? extends Number> position) {
        throw new UnsupportedOperationException("[spectrogram]");
    }

    @Override
    public BooleanProperty getPlaybackBarVisibleProperty() {
        throw new UnsupportedOperationException("[spectrogram]");
    }
}
