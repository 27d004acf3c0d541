/*
 * Draws the window's samples on a canvas as a waveform, one vertical stroke for each pixel column
 * spanning that column's lowest to highest sample. The samples live in the window's sample
 * property, which getData, setData and dataProperty all go through, and replacing them requests a
 * new layout. updateVisibleExtent stores the visible sample range, sets both axes' bounds from the
 * range and the vertical extent, then requests a layout, in which onLayoutChartChildren redraws
 * from the stored range.
 */
package edu.nornedor.raven.core.chart;

import edu.nornedor.raven.core.colormap.InterpolatedColorMap;
import edu.nornedor.raven.core.view.SignalChartWindow;

import java.time.Instant;

import javafx.beans.property.ObjectProperty;
import javafx.collections.ObservableFloatArray;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.chart.NumberAxis;
import javafx.scene.paint.Color;

/**
 * Shows the visible samples of a window as a waveform: one line from the lowest to the highest
 * sample of each pixel column.
 */
public class WaveChart extends SelectionCanvasChart<Long, Number, ObservableFloatArray>
        implements SignalChart<Long, Number>, PlaybackViewer<Number> {

    private static final Color WAVE_COLOR = Color.rgb(120, 220, 120);

    private final SignalChartWindow window;
    private final InstantAxis xAxis;
    private final NumberAxis yAxis;
    /**
     * Holds a copy of the last visible range; the caller's extent objects are not kept.
     */
    private final HorizontalExtent visibleExtent = new HorizontalExtent();

    /**
     * @param window the window holding the chart and its samples
     * @param xAxis  the time axis
     * @param yAxis  the amplitude axis
     */
    public WaveChart(SignalChartWindow window, InstantAxis xAxis, NumberAxis yAxis) {
        super(xAxis, yAxis, SelectionRegion.AxisType.AMPLITUDE);
        this.window = window;
        this.xAxis = xAxis;
        this.yAxis = yAxis;
        xAxis.setAnimated(false);
        yAxis.setAnimated(false);
        getSelectionArea().setSignalWindow(window);
        getSelectionArea().enableMouseSelection();
        // Replacing the window's samples redraws the chart.
        window.sampleDataProperty().addListener(o -> requestChartLayout());
    }

    @Override
    protected void onLayoutChartChildren() {
        GraphicsContext gc = getGraphicsContext();
        int width = (int) getCanvasWidth();
        gc.clearRect(0, 0, width, getCanvasHeight());
        ObservableFloatArray samples = getData();
        long start = visibleExtent.getStart();
        // The visible range may reach past the loaded samples, so drawing stops at the last
        // sample; nothing is drawn if that leaves no samples or the canvas has no width.
        long end = Math.min(visibleExtent.getEnd(), samples.size());
        if (width <= 0 || end <= start) {
            return;
        }
        gc.setStroke(WAVE_COLOR);
        gc.setLineWidth(1);
        gc.beginPath();
        for (int x = 0; x < width; x++) {
            // Column x covers samples from its share of the span up to the next column's start,
            // always at least one: with start 0, end 1000 and width 400, column 1 covers samples 2
            // to 4 (from 2, to 5). With fewer samples than columns, neighbouring columns repeat a
            // sample.
            long from = start + (end - start) * x / width;
            long to = Math.max(from + 1, start + (end - start) * (x + 1) / width);
            float min = Float.MAX_VALUE;
            float max = -Float.MAX_VALUE;
            for (long i = from; i < to && i < end; i++) {
                min = Math.min(min, samples.get((int) i));
                max = Math.max(max, samples.get((int) i));
            }
            // Strokes at the pixel centre from the highest to just below the lowest value, so a
            // flat column still shows a dot.
            gc.moveTo(x + 0.5, yAxis.getDisplayPosition(max));
            gc.lineTo(x + 0.5, yAxis.getDisplayPosition(min) + 0.5);
        }
        gc.stroke();
    }

    /** @return the window's samples */
    @Override
    public ObservableFloatArray getData() {
        return window.getSampleData();
    }

    /** @param data new samples for the window */
    @Override
    public void setData(ObservableFloatArray data) {
        window.setSampleData(data);
    }

    @Override
    public ObjectProperty<ObservableFloatArray> dataProperty() {
        return window.sampleDataProperty();
    }

    @Override
    public void updateVisibleExtent(HorizontalExtent horizontalExtent, VerticalExtent verticalExtent) {
        visibleExtent.setStart(horizontalExtent.getStart());
        visibleExtent.setEnd(horizontalExtent.getEnd());
        yAxis.setLowerBound(verticalExtent.getLow());
        yAxis.setUpperBound(verticalExtent.getHigh());
        // The time axis takes nanoseconds, converted from sample indices by the window.
        xAxis.setLowerBound(window.samplesToNanoseconds(visibleExtent.getStart()));
        xAxis.setUpperBound(window.samplesToNanoseconds(visibleExtent.getEnd()));
        requestChartLayout();
    }

    /** The waveform is drawn in one colour; colour maps are for spectrograms. */
    @Override
    public void setColorMap(InterpolatedColorMap colorMap) {
    }

    @Override
    public String getViewName() {
        return SignalChartWindow.WAVEFORM_VIEW_NAME;
    }

    @Override
    public void updateReferenceTime(Instant instant) {
        xAxis.setReference(instant);
    }
}
