/*
 * Renders a long-term spectral average, held as one flat float array of frames times bins, onto
 * the chart canvas, and turns mouse drags into time-frequency selections sent to the
 * SelectionDisplayHandler. New data or a new color map asks for a chart layout through a rate
 * limiter shared by every instance, and each layout crops the visible part of the array, resizes
 * it to the canvas, colors it and writes the pixels. The crop comes from the sample extent and
 * frequency fractions stored by updateVisibleExtent, and from the bins, hop size and averaging
 * count in the current LtsaParams. updateGramParams must run before any data arrives, since the
 * data property divides by the bin count. The color map is a static field, so every chart shares
 * it.
 */
package edu.nornedor.raven.core.chart;

import com.google.common.util.concurrent.RateLimiter;

import edu.nornedor.raven.core.colormap.InterpolatedColorMap;
import edu.nornedor.raven.core.utils.FftUtils;
import edu.nornedor.raven.core.view.LtsaParams;
import edu.nornedor.raven.core.view.SelectionDisplayHandler;

import java.nio.IntBuffer;
import java.time.Instant;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ObjectPropertyBase;
import javafx.collections.FXCollections;
import javafx.collections.ObservableFloatArray;
import javafx.geometry.Point2D;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.chart.NumberAxis;
import javafx.scene.image.PixelFormat;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritablePixelFormat;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.text.Font;
import javafx.util.StringConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Displays the Long-term spectral average for a Signal.
 *
 */
public class LTSAChart
    extends SelectionCanvasChart<Long,Number, ObservableFloatArray>
    implements SignalChart<Long,Number> {

    private static final Logger sLog = LoggerFactory.getLogger(LTSAChart.class);

    // limit how often a chart layout (and thus rendering) is requested
    private static final RateLimiter RATE_LIMITER = RateLimiter.create(10);

    /**
     * Receives the selection updates and supplies the sample rate and Nyquist frequency used to
     * map samples and fractions onto the axes.
     */
    private final SelectionDisplayHandler     window;
    private final InstantAxis xAxis;
    private final NumberAxis yAxis;
    /**
     * Keeps the y axis label as it was before the constructor replaces it with the localized kHz
     * label.
     */
    private final String     yAxisLabel;

    // pixel mapping from spectrogram pixels to ARGB
    private static InterpolatedColorMap colorMap =
        InterpolatedColorMap.createJetBlackColorMap();

    /**
     * Fractions from 0 to 1 of the Nyquist range, set in updateVisibleExtent and multiplied by the
     * bin count when rendering.
     */
    private double visibleLowF;
    private double visibleHighF;

    /**
     * True from a primary, non-synthesized press until a non-synthesized release; drag events do
     * nothing while it is false.
     */
    boolean drawingSelection = false;

    /**
     * Press point in the selection area's local coordinates, paired with each later drag point to
     * form the selection rectangle.
     */
    Point2D start;

    /**
     * Visible range in samples: rendering divides it by hop size times averages to get columns,
     * and by the sample rate to get time.
     */
    private final HorizontalExtent visibleExtent = new HorizontalExtent();

    /**
     * Number of LTSA columns, either given to updateGramParams or derived from the data size
     * divided by the bin count.
     */
    private int totalFrames;

    private LtsaParams params;

    static {
        // Runs once per class load, so these settings apply to the shared map until setColorMap
        // replaces it for all charts.
        colorMap.setBrightnessAndContrast(-170, 150, 150, 0.5, 0.5);
        sLog.info("lower limit: {}", colorMap.getLowerLimit());
        sLog.info("upper limit: {}", colorMap.getUpperLimit());
        sLog.info("dynamic range: {}", colorMap.getDynamicRange());
    }
    public LTSAChart(SelectionDisplayHandler window,
                     int totalFrames,
                     LtsaParams params,
                     InstantAxis xAxis,
                     NumberAxis yAxis) {
        super(xAxis, yAxis, SelectionRegion.AxisType.FREQUENCY);

        final ResourceBundle bundle =
            ResourceBundle.getBundle("raven-core",Locale.getDefault());

        getPlaybackBar().setVisible(false);

        // Runs before any data is set, because data invalidation divides by params.getBins().
        updateGramParams(totalFrames, params);

        this.window = window;
        this.xAxis = xAxis;
        this.yAxis = yAxis;

        setHorizontalGridLinesVisible(false);
        setVerticalGridLinesVisible(false);
        // Axis values are in Hz and labels show kHz to one decimal, so 12500 reads as "12.5", and
        // fromString turns "12.5" back into 12500.
        this.yAxis.setTickLabelFormatter(new StringConverter<Number>() {
            @Override
            public String toString(Number number) {
                return String.format("%2.1f", number.doubleValue() / 1000);
            }

            @Override
            public Number fromString(String s) {
                return Double.parseDouble(s) * 1000.;
            }
        });
        this.xAxis.setTickLabelFont(Font.font("Arial", 12f));
        this.yAxis.setTickLabelFont(Font.font("Arial", 12f));
        yAxisLabel = this.yAxis.getLabel();
        // The x bounds are set by hand in updateVisibleExtent from the sample extent.
        this.xAxis.setAutoRanging(false);
        this.yAxis.setAnimated(false);
        this.xAxis.setAnimated(false);
        this.yAxis.setMinWidth(60);
        this.yAxis.setMaxWidth(60);
        this.yAxis.setPrefWidth(60);
        this.yAxis.setLabel(bundle.getString("frequency") + " (kHz)");
        this.xAxis.setMinHeight(30);
        this.xAxis.setMaxHeight(30);
        this.xAxis.setPrefHeight(30);
        this.xAxis.setLabel(bundle.getString("time"));
        this.xAxis.setVisible(true);
        this.xAxis.setTickMarkVisible(true);
        this.xAxis.setTickLabelsVisible(true);

        getSelectionArea().setSignalWindow(this.window);

        // Focus is requested for any button, but only a real primary press starts a selection,
        // first as a zero-size rectangle at the pressed point; synthesized presses from touch
        // return before drawing starts.
        getSelectionArea().addEventHandler(MouseEvent.MOUSE_PRESSED,
                event -> {
                    getSelectionArea().requestFocus();
                    if (event.getButton().equals(MouseButton.PRIMARY)) {
                        if (event.isSynthesized()) {
                            return;
                        }
                        drawingSelection = true;
                        start = getSelectionArea().sceneToLocal(event.getSceneX(), event.getSceneY());
                        long startTime = xAxis.getValueForDisplay(start.getX());
                        // The frequency is truncated to a whole number here, while drag and
                        // release pass the axis value as a double.
                        long startFreq = yAxis.getValueForDisplay(start.getY()).longValue();
                        window.updateActiveSelection(
                                startTime,
                                startTime,
                                startFreq,
                                startFreq,
                                false);
                    }
                });

        getSelectionArea().addEventHandler(MouseEvent.MOUSE_DRAGGED,
                event -> {
                    if (drawingSelection) {
                        Point2D current =
                                getSelectionArea().sceneToLocal(event.getSceneX(), event.getSceneY());
                        // Min and max make the rectangle independent of drag direction; screen y
                        // grows downward, so the larger y gives the lower frequency, passed first.
                        // For a press at y 50 and a drag to y 200, y 200 supplies the low
                        // frequency.
                        window.updateActiveSelection(
                                xAxis.getValueForDisplay(Math.min(start.getX(), current.getX())),
                                xAxis.getValueForDisplay(Math.max(start.getX(), current.getX())),
                                yAxis.getValueForDisplay(Math.max(start.getY(), current.getY())).doubleValue(),
                                yAxis.getValueForDisplay(Math.min(start.getY(), current.getY())).doubleValue(),
                                false);
                    }
                    // Every drag is consumed, even when no selection is being drawn.
                    event.consume();
                });

        getSelectionArea().addEventHandler(MouseEvent.MOUSE_RELEASED,
                event -> {
                    if (drawingSelection) {
                        // A synthesized release leaves drawingSelection set, so a later drag keeps
                        // extending the same selection.
                        if (!event.isSynthesized()) {
                            Point2D current =
                                    getSelectionArea().sceneToLocal(event.getSceneX(), event.getSceneY());
                            window.updateActiveSelection(
                                    xAxis.getValueForDisplay(Math.min(start.getX(), current.getX())),
                                    xAxis.getValueForDisplay(Math.max(start.getX(), current.getX())),
                                    yAxis.getValueForDisplay(Math.max(start.getY(), current.getY())).doubleValue(),
                                    yAxis.getValueForDisplay(Math.min(start.getY(), current.getY())).doubleValue(),
                                    false);
                            drawingSelection = false;
                        }
                    }
                    event.consume();
                });
    }

    public InterpolatedColorMap getColorMap() {
        return colorMap;
    }

    @Override
    public void setColorMap(InterpolatedColorMap colorMap) {
        // The field is static, so the new map changes how every LTSAChart renders.
        LTSAChart.colorMap = colorMap;
        updateGramChartLayout();
    }

    public void updateGramChartLayout() {
        // tryAcquire does not wait: at most about ten requests a second pass across all charts,
        // and any request over that rate is dropped, not deferred.
        if (RATE_LIMITER.tryAcquire()) {
            sLog.info("update ltsa chart layout");
            requestChartLayout();
        }
    }

    /**
     * Stores the values only and requests no layout; the next layout uses them.
     */
    public synchronized void updateGramParams(int totalFrames, LtsaParams params) {
        sLog.info("update gram params {}, {}", totalFrames, params.getBins());
        this.totalFrames = totalFrames;
        this.params = params;
    }

    private final ObjectProperty<ObservableFloatArray> data =
            new ObjectPropertyBase<ObservableFloatArray>() {
                @Override protected void invalidated() {
                    final ObservableFloatArray value = get();
                    sLog.debug("LTSAChart ObservableFloatArray data invalidated: " + (value == null));
                    if (value != null) {
                        // Integer division drops a partial frame: 1030 floats at 512 bins give 2
                        // frames.
                        totalFrames = value.size() / params.getBins();
                    } else {
                        totalFrames = 0;
                    }
                    updateGramChartLayout();
                }
                @Override public Object getBean() {
                    return LTSAChart.this;
                }

                @Override public String getName() {
                    return "data";
                }
            };

    @Override
    public ObservableFloatArray getData() {
        // Lazily installs an empty array, which fires invalidated and sets totalFrames to 0, so
        // this getter never returns null.
        if (data.getValue() == null) {
            data.set(FXCollections.observableFloatArray());
        }
        return data.getValue();
    }

    @Override
    public void setData(ObservableFloatArray data) {
        // A property only invalidates when the reference changes, so setting the same array again
        // would not request a layout without the call below.
        this.data.setValue(data);
        updateGramChartLayout();
    }

    @Override
    public ObjectProperty<ObservableFloatArray> dataProperty() {
        return null;
    }

    // Overriding methods
    // -------------------------------------------------------------------------
    @Override
    protected void onLayoutChartChildren() {
        updateImageOnCanvas();
    }

    private void updateImageOnCanvas() {
        if (getData() == null || getData().size() == 0) {
            getGraphicsContext().clearRect(0, 0, getCanvasWidth(), getCanvasHeight());
            return;
        }
        // Each column covers hopSize × numAverages samples; with 512 and 10 that is 5120, so a
        // start of 51200 samples is column 10, clamped to the range 0 to totalFrames.
        final double startColumn = Math.max(
                (double) visibleExtent.getStart() / (params.getHopSize() * params.getNumAverages()), 0);
        final double endColumn = Math.min(
                (double) visibleExtent.getEnd() / (params.getHopSize() * params.getNumAverages()), totalFrames);
        // With 512 bins and fractions 0.25 to 0.75, topBin is 384 and visibleBins is 256.
        final double topBin = visibleHighF * params.getBins();
        // this is the visible frequency range in bins
        final double visibleBins = topBin - (visibleLowF * params.getBins());
        double visibleColumns = endColumn - startColumn;

        // With a zero width or height there is nothing to scale, nor with a start past the end.
        // Returning here leaves the previous image on the canvas, because clearing happens later.
        if ((visibleBins == 0) || (visibleColumns <= 0)) {
            sLog.debug("Invalid source image dimensions for resize. Skipping resizing.");
            return;
        }
        sLog.debug("updateImageOnCanvas parameters: ");
        sLog.debug("visibleExtent start: " + visibleExtent.getStart() + ", visibleExtent end: " + visibleExtent.getEnd());
        sLog.debug("params: " + params.toString());
        sLog.debug("visibleHighF: " + visibleHighF + "visibleLowF: " + visibleLowF);

        int canvasWidth = (int) getCanvasWidth();
        WritablePixelFormat<IntBuffer> intArgbPreInstance =
            PixelFormat.getIntArgbPreInstance();
        GraphicsContext gc = getGraphicsContext();
        // Cleared only after the size checks above pass, so a skipped render keeps the old image.
        gc.clearRect(0,0, getCanvasWidth(), getCanvasHeight());
        PixelWriter pixelWriter = gc.getPixelWriter();

        // If the data size was reduced, then don't try to render everything.
        if (getData().size() < totalFrames * params.getBins()) {
            sLog.error("Data not resized for new gram parameters. Not updating Canvas.");
            return;
        }
        // The second offset is counted down from the top bin: with 512 bins and topBin 384 it is
        // 128.
        float[] resizedPixels = FftUtils.resizePixels_NN_float_CM(
                getData(),
                startColumn,
                (params.getBins() - topBin),
                visibleColumns,
                visibleBins,
                params.getBins(),
                canvasWidth,
                (int) getCanvasHeight());

        // One int per canvas pixel, filled by the color map with ARGB values from the resized
        // floats.
        IntBuffer imageBuffer = IntBuffer.allocate(canvasWidth * (int) getCanvasHeight());
        colorMap.getColors(resizedPixels, canvasWidth, (int) getCanvasHeight(), imageBuffer);
        // The image is drawn from the clamped visible start, converted to nanoseconds, so a
        // negative extent start still lines up with time 0 on the axis. The product is a double,
        // as in a long it would overflow past 2^63 / 10^9 samples.
        final long startInNanos =
                Math.round(Math.max(0L, visibleExtent.getStart()) * 1e9 / window.getSampleRate());
        // The scanline stride equals canvasWidth because the buffer holds exactly one canvas-width
        // row per line.
        pixelWriter.setPixels(
                (int) xAxis.getDisplayPosition(startInNanos),
                0,
                canvasWidth,
                (int) getCanvasHeight(),
                intArgbPreInstance,
                imageBuffer.array(), 0, canvasWidth);
    }

    // Public API
    // -------------------------------------------------------------------------
    /**
     * Indicate that the visible extent has changed, providing the new visible extent.
     */
    @Override
    public void updateVisibleExtent(
            final HorizontalExtent horizontalExtent,
            final VerticalExtent verticalExtent) {
        // set the private variables that are used in rendering
        visibleExtent.setStart(horizontalExtent.getStart());
        visibleExtent.setEnd(horizontalExtent.getEnd());

        // (v + 1) / 2 maps an extent of -1..1 onto a fraction 0..1 of the Nyquist range. For
        // example, low -1 becomes 0, high 0.5 becomes 0.75, and high 1 becomes 1.
        visibleLowF  = (verticalExtent.getLow() + 1)/2;
        visibleHighF = (verticalExtent.getHigh() + 1)/2;
        // Bounds are rounded down to a multiple of 10 Hz: a Nyquist of 24000 at fraction 0.333
        // gives 7992, shown as 7990.
        yAxis.setLowerBound((int) (window.getNyquist() * visibleLowF) / 10 * 10);
        yAxis.setUpperBound((int) (window.getNyquist() * visibleHighF) / 10 * 10);

        // Axis values are nanoseconds; the upper bound uses the last visible sample, end minus 1,
        // so at 48000 Hz an end of 48001 maps to 1e9 ns.
        xAxis.setLowerBound(Math.round(visibleExtent.getStart() / window.getSampleRate() * 1E9));
        xAxis.setUpperBound(Math.round((visibleExtent.getEnd() - 1) / window.getSampleRate() * 1E9));
    }

    @Override
    public BaseChart getChart() {
        return this;
    }

    @Override
    public void setXAxisVisible(boolean b) {
        // Not implemented for LTSA.
        sLog.warn("Not implemented.");
        // The request is only logged and axis visibility stays as it is.
        return;
    }

    @Override
    public void setYAxisVisible(boolean b) {
        // Not implemented for LTSA.
        sLog.warn("Not implemented.");
        return;
    }

    @Override
    public String getViewName() {
        return "LTSA";
    }

    @Override
    public void updateReferenceTime(Instant instant) {
        // The axis shows its nanosecond values relative to this instant.
        xAxis.setReference(instant);
    }
}
