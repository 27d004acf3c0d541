package edu.nornedor.raven.core.view;

import edu.nornedor.raven.core.audio.SignalReader;
import edu.nornedor.raven.core.audio.SignalSource;
import edu.nornedor.raven.core.chart.ChartScrollHandler;
import edu.nornedor.raven.core.chart.ChartSelectionModel;
import edu.nornedor.raven.core.chart.ChartTouchHandler;
import edu.nornedor.raven.core.chart.DefaultChartSelectionModel;
import edu.nornedor.raven.core.chart.EventDefinition;
import edu.nornedor.raven.core.chart.GramChart;
import edu.nornedor.raven.core.chart.InstantAxis;
import edu.nornedor.raven.core.chart.PlaybackViewer;
import edu.nornedor.raven.core.chart.SignalChart;
import edu.nornedor.raven.core.chart.WaveChart;
import edu.nornedor.raven.core.colormap.InterpolatedColorMap;
import edu.nornedor.raven.core.gram.GramParameters;
import edu.nornedor.raven.core.sound.SoundPlayer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ObjectPropertyBase;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ArrayChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableFloatArray;
import javafx.embed.swing.SwingFXUtils;
import javafx.geometry.Point2D;
import javafx.scene.chart.NumberAxis;
import javafx.scene.control.ScrollBar;
import javafx.scene.image.WritableImage;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.scene.paint.Color;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The purpose of this class is to maintain the display of one or more View object charts
 * built from the data contained in a Signal object.  It manages a vertical stack of charts via
 * a GridPane.  Each chart has the same horizontal pixel real estate and the same scale on the
 * horizontal axis. This scale is specified by the visibleSampleExtent property.
 * <p>
 * The horizontal axis is shared across charts, while the vertical axis is separate, as
 * each chart may have a different range of the vertical value.
 */
public class SignalChartWindow extends SelectionDisplayHandler {

    /**
     * The bundle is loaded when the class initialises. A missing key makes getString throw
     * MissingResourceException at that point.
     */
    static ResourceBundle resourceBundle = ResourceBundle.getBundle("raven-core", Locale.getDefault());
    /** Common string resource. */
    public static final String WAVEFORM_VIEW_NAME = resourceBundle.getString("waveform");

    /** Common string resource. */
    public static final String SPECTROGRAM_VIEW_NAME = resourceBundle.getString("spectrogram");

    /** Common string resource. */
    public static final String LTSA_VIEW_NAME = "LTSA";

    private static final Logger sLog = LoggerFactory.getLogger(SignalChartWindow.class);

    /**
     * Default length of a new recording (in seconds).
     */
    private static final double DEFAULT_RECORDING_LENGTH = 5.0;

    /**
     * Counts the number of instances of this object created.
     * Meant to help differentiate names for debugging.
     */
    private static final AtomicInteger NUMBER = new AtomicInteger(1);

    /**
     * Main application color map.  This is the color map used for all {@link SignalChart}
     * instances.
     */
    public static InterpolatedColorMap defaultColorMap = InterpolatedColorMap.createJetBlackColorMap();

    static {
        // This runs once at class load, on the map shared by every window.
        defaultColorMap.setBrightnessAndContrast(-200, 150, 150, 0.5, 0.5);
    }

    /** True while the visible span differs from the total number of samples. */
    private final ReadOnlyBooleanWrapper fullSignalView = new ReadOnlyBooleanWrapper();

    /** Charts that support showing the playback position in chart content. */
    private final ArrayList<PlaybackViewer<Number>> playbackCharts = new ArrayList<>(2);

    /** Responsible for getting notifications of array size changes */
    private final ArrayChangeListener<ObservableFloatArray> sampleDataChangeListener = new SampleDataSizeChangeListener();

    // Type for various views.
    public enum ViewType {
        CANVAS_GRAM,
        CANVAS_WAVE,
        CANVAS_LTSA
    }

    /** Our charts are located in this container. */
    private final GridPane grid = new GridPane();

    /** Plays sounds end to end - handles entire recordings. */
    private final SoundPlayer soundPlayer;

    /** Parameters used to make the Spectrogram. */
    private GramParameters params = new GramParameters();

    /** True if the charts should scroll to keep the playback position in view. */
    private final BooleanProperty scrollingPlayback = new SimpleBooleanProperty(false);

    private final LongProperty numSamples = new SimpleLongProperty(0);

    /**
     * Name for this instance, e.g. {@code "Chart 1"}.
     */
    private final String name;

    /** Tracks which chart is selected. */
    private ChartSelectionModel chartSelectionModel = new DefaultChartSelectionModel(getSignalCharts());

    /** Sample depth of the signal. */
    private int bitDepth;

    /** Nyquist frequency of the signal. */
    private int nyquist = 24000;

    /** Row tracking of info in grid. */
    private int nextRow = 0;

    /** The color of the playback bar that moves across charts during playback. */
    private Color playbackBarColor = new Color(0.5, 1.0, 0.0, 0.6);

    private int trimStart;

    private ObjectPropertyBase<ObservableFloatArray> sampleData = new ObjectPropertyBase<ObservableFloatArray>()
    {
        @Override
        public void invalidated()
        {
            sLog.debug("Sample data invalidated.");
        }

        @Override
        public Object getBean() {
            // The bean reported is the property itself, not the window.
            return this;
        }

        @Override
        public String getName() {
            return "sampleData";
        }
    };

    public SignalChartWindow() {
        super();
        soundPlayer = new SoundPlayer();
        // The counter starts at 1, so the first window is named "Chart 1".
        name = "Chart " + NUMBER.getAndIncrement();

        // The property is set directly rather than through setSampleData, because the property
        // starts out holding null and setSampleData would dereference it. The one-sample
        // placeholder keeps the size above zero until real data arrives.
        sampleDataProperty().set(FXCollections.observableFloatArray(new float[]{0.0f}));

        setSignalReference(Instant.EPOCH);
        // The end is 1 here, the length of the placeholder array.
        visibleSampleExtent.setEnd(getSampleData().size());

        setUpScrollbars();

        grid.getStyleClass().add("signal-chart-window");
        // The location is stored in scene coordinates and cleared to null when the pointer leaves
        // the grid.
        grid.setOnMouseMoved(event -> mouseLocation = new Point2D(event.getSceneX(), event.getSceneY()));
        grid.setOnMouseExited(event -> mouseLocation = null);

        // This binding keeps the flag in step with every change to the span or the sample count.
        fullSignalView.bind(visibleSampleExtent.spanProperty().isEqualTo(numSamplesProperty()).not());

    }

    /**
     * Returns true if the playback position should be kept on screen.
     * @return true if the playback position should be kept on screen.
     */
    public final Boolean getScrollingPlayback()
    {
        return scrollingPlayback.getValue();
    }

    public final void setScrollingPlayback(boolean value)
    {
        scrollingPlayback.set(value);
    }

    public final BooleanProperty scrollingPlaybackProperty()
    {
        return scrollingPlayback;
    }

    public final Long getNumSamples()
    {
        // This reads the span from the signal, not the numSamples property, so the two can differ
        // after a recording or unloadSound. It returns 0 when no signal is set.
        return signal == null ? 0 : signal.getExtentComposite().getSpan();
    }

    /**
     * The total number of samples in this sample's data set.
     * @return the total number of samples in this sample's data set.
     */
    public final LongProperty numSamplesProperty()
    {
        return numSamples;
    }

    @Override
    public void activateChartPane() {
        grid.requestFocus();
    }

    @Override
    public void setSignalSource(SignalSource signal) {
        this.signal = signal;

        // start from the beginning
        nyquist = (int)(this.signal.getSignalFormat().getSampleRate() / 2);
        setSignalReference(this.signal.getReferenceTime());
        // This is overwritten further down by setSampleData with the length of the first channel,
        // once the read succeeds.
        numSamples.set(this.signal.getExtentComposite().getSpan());

        visibleVerticalExtent.setHigh(1.0);

        visibleVerticalExtent.setLow(-1.0);

        visibleSampleExtent.setStart(0);
        visibleSampleExtent.setEnd(this.signal.getExtentComposite().getSpan());

        for (SignalChart<Long, Number> chart : getSignalCharts()) {
            chart.updateReferenceTime(getReference());
        }

        // Read the entire thing in one go.
        float[][] sampleData = new float[this.signal.getSignalFormat().getNumChannels()][(int)this.signal.getExtentComposite().getSpan()];

        // try-with-resources closes the reader on every path. Any exception is only logged,
        // leaving the extents and reference time already updated but the previous sample data in
        // place.
        try (SignalReader reader = this.signal.getReader()) {
            // Read the entire thing in one go.
            int samplesRead = reader.readData(sampleData[0].length,
                                              new int[] {1},
                                              sampleData,
                                              0);
            sLog.info("sample data length " + sampleData[0].length);
            sLog.info("read {} samples", samplesRead);
            // Only the first channel is kept and displayed.
            setSampleData(FXCollections.observableFloatArray(sampleData[0]));

            // This must run after the data is set so the charts redraw against the new samples.
            updateVisibleRange();

        } catch(Exception e) {
            // Signal can throw RuntimeExceptions.
            sLog.error("Error reading samples from signal. {}", e.getMessage());
        }
    }

    public void setSignalSourceView(SignalSource signal, EventDefinition eventDefinition) {
        this.signal = signal;
        setSignalReference(this.signal.getReferenceTime());
        for (SignalChart<Long, Number> chart : getSignalCharts()) {
            chart.updateReferenceTime(getReference());
        }
        float[][] sampleData = new float[this.signal.getSignalFormat().getNumChannels()][(int)this.signal.getExtentComposite().getSpan()];

        try (SignalReader reader = this.signal.getReader()) {
            // Read the entire thing in one go.
            int samplesRead = reader.readData(sampleData[0].length,
                                              new int[] {1},
                                              sampleData,
                                              0);
            sLog.info("sample data length " + sampleData[0].length);
            sLog.info("read {} samples", samplesRead);
            nyquist = (int)(this.signal.getSignalFormat().getSampleRate() / 2);
            setSampleData(FXCollections.observableFloatArray(sampleData[0]));

            // Unlike setSignalSource, this leaves the vertical extent as it was.
            // The horizontal extent comes from the event definition.
            setVisibleExtentToSelection(eventDefinition);

        } catch(Exception e) {
            // Signal can throw RuntimeExceptions.
            sLog.error("Error reading samples from signal. {}", e.getMessage());
        }
    }

    /**
     * numSamples becomes 0, and the size listener moves to the empty array.
     */
    public void unloadSound() {

        // empty the sampleData
        setSampleData(FXCollections.observableFloatArray());
    }

    public int getTrimStartSample() {
        return trimStart;
    }

    // start time in nanoseconds of the chart's visible range (NOT SELECTION)
    public long getVisibleStartTime() {
        // Time is measured from sample 0, the signal reference.
        return samplesToNanoseconds(visibleSampleExtent.getStart());
    }


    // start sample of the chart's visible range (NOT SELECTION)
    public long getVisibleStartSample() {
        return visibleSampleExtent.getStart();
    }

    public void setVisibleStartSample(long startSample) {
        visibleSampleExtent.setStart(startSample);

        updateVisibleRange();
    }

    public long getVisibleEndTime() {
        return samplesToNanoseconds(visibleSampleExtent.getEnd());
    }


    // end sample of the chart's visible range (NOT SELECTION)
    public long getVisibleEndSample() {
        return visibleSampleExtent.getEnd();
    }

    public void setVisibleEndSample(long endSample) {

        visibleSampleExtent.setEnd(endSample);

        updateVisibleRange();
    }

    public long getEndTime() {
        return samplesToNanoseconds(numSamples.getValue());
    }

    /**
     * All samples in this signal.
     * @return This signal's samples.
     */
    public final ObservableFloatArray getSampleData() {
        return sampleData == null ? null : sampleData.get();
    }

    /**
     * Sets this instances sample data.
     * @param sampleData This window's signal data.
     */
    public final void setSampleData(ObservableFloatArray sampleData) {
        // The listener must come off the old array before the new one is stored, or the old array
        // would keep pushing size changes into this window. This dereferences the current value,
        // so the property must already hold an array.
        getSampleData().removeListener(sampleDataChangeListener);
        this.sampleData.set(sampleData);
        numSamples.set(this.sampleData.get().size());
        getSampleData().addListener(sampleDataChangeListener);

        // update the scrollbar according to the new audio size
        ScrollBar hsb = getHorizontalScrollbar();
        hsb.maxProperty().unbind();
        // The scroll value stands for the centre of the visible range, so its largest value is the
        // sample count minus half the span. For example, 48000 samples with a 4800-sample span
        // gives a max of 45600. The thumb size is scaled so that its share of the track equals
        // span / size, here one tenth.
        hsb.maxProperty().bind(visibleSampleExtent.spanProperty().divide(2.0).negate().add(getSampleData().size()));
        hsb.visibleAmountProperty().unbind();
        hsb.visibleAmountProperty().bind((visibleSampleExtent.spanProperty().multiply(hsb.maxProperty().subtract(hsb.minProperty())))
            .divide(getSampleData().size()));
    }

    /**
     * Utility method to return the visible range of samples.
     * @return The visible range of samples.
     */
    public final float[] getVisibleSampleData()
    {
        if (sampleData == null) return new float[0];
        // Both ends are cast to int, and toArray allocates a new array because no destination is
        // given.
        final int span = (int)(getVisibleEndSample() - getVisibleStartSample());
        return sampleData.getValue().toArray((int)getVisibleStartSample(), null, span);
    }

    /**
     * This instances sample data.
     * @return This instances sample data.
     */
    public ObjectProperty<ObservableFloatArray> sampleDataProperty(){
        if (sampleData == null)
        {
            sampleData = new SimpleObjectProperty<>(this, "sampleData");
        }
        return sampleData;
    }

    /**
     Used when recording to a SignalChartWindow, default record length is used
     (DEFAULT_RECORDING_LENGTH, 5sec.).
     @param format The audio format of the recording.
     */
    public void setRecording(AudioFormat format) {
        // For example, 44100 Hz times 5 s gives 220500 samples.
        long bufferSize = (long) (format.getSampleRate() * DEFAULT_RECORDING_LENGTH);

        setRecording(format, bufferSize);
    }

    /**
     Used when recording to a SignalChartWindow, handles configuration for recording.
     @param format The audio format of the recording.
     @param recordingLength The number of samples to show.
     */
    public void setRecording(AudioFormat format, long recordingLength ) {

        final float actualSampleRate = format.getSampleRate();

        bitDepth = format.getSampleSizeInBits();

        // Half the sample rate, truncated. For example, 44100 Hz gives 22050.
        nyquist = (int)(actualSampleRate / 2);

        sLog.debug( "New Sample Rate: " + actualSampleRate);

        // Only the top of the vertical extent is reset; the low end keeps its previous value.
        visibleVerticalExtent.setHigh(1.0);

        // A recording is timed from the moment it is configured.
        setSignalReference(Instant.now());
        visibleSampleExtent.setStart(0);
        visibleSampleExtent.setEnd(recordingLength);

        for (SignalChart<Long, Number> chart : getSignalCharts()) {
            chart.updateReferenceTime(getReference());
        }
        updateVisibleRange();
    }

    /**
     * Adds another chart to the view, and returns it.
     * @param view The kind of chart to create.
     * @param map The color map to use for chart building.
     * @param xLabel The label that goes on the X Axis.
     * @param yLabel The label that goes on the Y Axis.
     * @return The new chart that was created.
     */
    @Deprecated
    public SignalChart<Long, Number> createView(ViewType view, InterpolatedColorMap map, String xLabel, String yLabel) {
        if (map == null) {
            map = defaultColorMap;
        }
        SignalChart<Long, Number> chart;
        switch (view) {
            case CANVAS_GRAM:
                InstantAxis gramXAxis = new InstantAxis(getReference());
                // The axis takes nyquist as it is at creation, so a gram chart should be created
                // after the signal or recording format is set.
                NumberAxis gramYAxis = new NumberAxis(0, nyquist, 1000);
                gramYAxis.setLabel(yLabel);

                gramXAxis.setLabel(xLabel);
                GramChart gramChart = new GramChart(this, params, gramXAxis, gramYAxis);
                gramChart.setColorMap(map);
                gramChart.getStyleClass().add("raven-wave-chart");
                addChart(gramChart);
                chart = gramChart;
                break;
            case CANVAS_WAVE:
                InstantAxis waveXAxis = new InstantAxis(getReference());
                // This range matches the -1..1 vertical extent that setSignalSource and zoomAllY
                // restore.
                NumberAxis waveYAxis = new NumberAxis(-1.0, 1.0, 0.2);
                waveYAxis.setLabel(yLabel);
                waveXAxis.setLabel(xLabel);
                // Axes are left unsnapped so that sample positions map to fractional pixels.
                waveXAxis.setSnapToPixel(false);
                waveYAxis.setSnapToPixel(false);
                WaveChart waveChart = new WaveChart(this, waveXAxis, waveYAxis);
                waveChart.setColorMap(map);
                waveChart.getStyleClass().add("raven-wave-chart");
                addChart(waveChart);
                chart = waveChart;
                break;
            // LTSA and any other type add no chart, and the method returns null.
            default:
                chart = null;
        }
        return chart;
    }

    /**
     * Adds a gram chart to the view, and returns it.
     * @param map The color map to use for chart building.
     * @param xLabel The label that goes on the X Axis.
     * @param yLabel The label that goes on the Y Axis.
     * @return The new chart that was created.
     */
    public GramChart createGramChart(InterpolatedColorMap map, String xLabel, String yLabel) {
        if (map == null) {
            map = defaultColorMap;
        }
        InstantAxis gramXAxis = new InstantAxis(getReference());
        NumberAxis gramYAxis = new NumberAxis(0, nyquist, 1000);
        gramYAxis.setLabel(yLabel);
        gramXAxis.setLabel(xLabel);
        GramChart chart = new GramChart(this, params, gramXAxis, gramYAxis);
        chart.setHorizontalGridLinesVisible(false);
        chart.setColorMap(map);
        chart.getStyleClass().add("raven-wave-chart");
        addChart(chart);
        return chart;
    }

    /**
     * Adds a wave chart to the view, and returns it.
     * @param map The color map to use for chart building.
     * @param xLabel The label that goes on the X Axis.
     * @param yLabel The label that goes on the Y Axis.
     * @return The new chart that was created.
     */
    public WaveChart createWaveChart(InterpolatedColorMap map, String xLabel, String yLabel) {
        if (map == null) {
            map = defaultColorMap;
        }
        InstantAxis waveXAxis = new InstantAxis(getReference());
        NumberAxis waveYAxis = new NumberAxis(-1.0, 1.0, 0.2);
        waveYAxis.setLabel(yLabel);
        waveXAxis.setLabel(xLabel);
        waveXAxis.setSnapToPixel(false);
        waveYAxis.setSnapToPixel(false);
        WaveChart chart = new WaveChart(this, waveXAxis, waveYAxis);
        chart.setColorMap(map);
        chart.getStyleClass().add("raven-wave-chart");
        addChart(chart);
        return chart;
    }

    /**
     * Adds the given chart to the bottom of the stack of charts maintained by this
     * {@code SignalChartWindow} and wires up its playback, selection and input handlers.
     * @param chart The chart to add to the stack of signal display charts.
     */
    private void addChart(SignalChart<Long, Number> chart) {
        getSignalCharts().add(chart);
        // A constraint is added only for the first chart, and GridPane applies it by index, so
        // only row 0 is fixed at 25 percent.
        if (grid.getRowConstraints().size() == 0) {
            RowConstraints c = new RowConstraints();
            c.setPercentHeight(25);
            grid.getRowConstraints().add(c);
        }
        if (chart instanceof PlaybackViewer) {
            // The bar follows the player's current time and is shown only while the player status
            // is PLAYING.
            playbackCharts.add((PlaybackViewer)chart);
            ((PlaybackViewer<Number>) chart).setPlaybackBarColor(playbackBarColor);
            ((PlaybackViewer<Number>) chart).setPlaybackBarPositionProperty(soundPlayer.currentTimeProperty());
            ((PlaybackViewer<Number>) chart).getPlaybackBarVisibleProperty().bind(soundPlayer.statusProperty().isEqualTo(SoundPlayer.PlayStatus.PLAYING));
        }
        // Rows are only ever appended; nothing here removes a chart or reuses a row.
        grid.add(chart.getChart(), 0, nextRow++);
        GridPane.setHgrow(chart.getChart(), Priority.ALWAYS);
        GridPane.setVgrow(chart.getChart(), Priority.ALWAYS);
        // The first chart added becomes the selected one.
        if (getChartSelectionModel().getSelected() == null) getChartSelectionModel().select(chart);
        chart.getChart().lookup(".chart-content").addEventHandler(MouseEvent.MOUSE_PRESSED, (MouseEvent e) -> {
            getChartSelectionModel().select(chart);
            grid.requestFocus();
        });
        chart.getChart().setOnScroll(new ChartScrollHandler(this));
        ChartTouchHandler touchHandler = new ChartTouchHandler(this);
        chart.getChart().setOnTouchPressed(touchHandler);
        chart.getChart().setOnTouchReleased(touchHandler);
        chart.getChart().setOnTouchMoved(touchHandler);
        chart.getChart().getSelectionArea().addEventHandler(MouseEvent.MOUSE_PRESSED, event -> {
            getChartSelectionModel().select(chart);
            grid.requestFocus();
        });

        // This gives the new chart the window's current extents straight away.
        updateVisibleRange();

        // The new selection area is registered with every existing selection list and recorded for
        // lists added later.
        selectionLists.forEach(list -> list.addListener(chart.getChart().getSelectionArea()));
        activeSelectionListeners.add(chart.getChart().getSelectionArea());
    }

    private ChartSelectionModel getChartSelectionModel() {
        return chartSelectionModel;
    }

    /**
     * Each chart represents a logical descriptor (i.e. meaning) and a visual descriptor
     * (i.e. how it is visually represented to the user).
     * The chart selection model is an object keeps track of the chart selection state.
     */
    public void setChartSelectionModel(ChartSelectionModel selectionModel) {
        this.chartSelectionModel = selectionModel;
    }

    /**
     * Inform all our charts to draw their signal scaled to fit in our current signal extent.
     */
    @Override
    public void updateVisibleRange()
    {
        //update all charts in this window
        for (SignalChart<Long, Number> chart : getSignalCharts())
        {
            chart.updateVisibleExtent(visibleSampleExtent, visibleVerticalExtent);
        }
    }

    /**
     * Sample frequency of the audio recording.
     * @return Samples per second.
     */
    @Override
    public double getSampleRate() {
        // When no signal is loaded, every sample/time conversion uses this fallback rate.
        return signal == null ? 44000 : signal.getSignalFormat().getSampleRate();
    }


    /**
     * Convenience method for turning a sample index into a time in nanoseconds.
     * @param samples Sample index.
     * @return Time in nanoseconds.
     */
    public long samplesToNanoseconds(long samples)
    {
        // The division happens in double before rounding. For example, 48000 samples at 48000 Hz
        // give 1,000,000,000 ns.
        return Math.round(samples / getSampleRate() * 1E9);
    }

    /**
     * Convenience method to convert time in nanoseconds into a sample index.
     * @param nanoseconds The time in nanoseconds to convert to a sample index.
     * @return The sample index that corresponds to the given time in nanoseconds.
     */
    public long nanosecondsToSamples(long nanoseconds) {
        // For example, 500,000,000 ns at 44100 Hz give 22050 samples.
        return Math.round(nanoseconds * (getSampleRate() / 1E9));
    }

    /**
     * Posted whenever the user changes the zoom using the zoom controls or buttons.
     * @param zoomX The amount of the zoom change.
     */
    public void setZoomX(double zoomX) {
        //convert zoomX into a visible sample extent
        double fraction=(1.0-(1.0/zoomX))/2.0;
        long size = getSampleData().size();
        long startSample = (long)(size * fraction);
        long endSample = size - startSample;

        //round down to a multiple of 50 samples
        startSample = (startSample/50) * 50;
        endSample = (endSample/50) * 50;

        // When both ends round to the same multiple of 50, the view is left unchanged. For
        // example, 40 samples give 10→0 and 30→0.
        if (endSample!=startSample)
        {
            visibleSampleExtent.setStart(Math.max(startSample, 0));
            visibleSampleExtent.setEnd(Math.min(endSample, getSampleData().size()));
            // The scroll position uses the centre, matching the scrollbar max of size minus half
            // the span.
            setHorizontalScrollPosition(visibleSampleExtent.getCenter());
            updateVisibleRange();
        }
    }

    @Override
    public long getTotalSignalSpan() {
        return signal == null ? 0 : signal.getExtentComposite().getSpan();
    }

    /**
     * Sets the visible extend to the entire signal, basically "zooms to fit".
     */
    public void zoomAllX() {
        visibleSampleExtent.setStart(0);
        visibleSampleExtent.setEnd(getSampleData().size());
        setHorizontalScrollPosition(visibleSampleExtent.getCenter());
        updateVisibleRange();
    }

    /**
     * Resets the vertical extent to the full range of -1 to 1.
     */
    public void zoomAllY() {
        visibleVerticalExtent.setLow(-1.0);
        visibleVerticalExtent.setHigh(1.0);
        setVerticalScrollPosition(0);
        updateVisibleRange();
    }

    /**
     * The value pane that contains all of the audio charts.
     * @return This windows chart pane.
     */
    public Pane getSignalPane() {
        return grid;
    }

    /**
     * Sample information so the user interface will know where to place things.
     * @return The nyquist value.
     */
    @Override
    public int getNyquist() {
        return nyquist;
    }

    /**
     * True while the visible span differs from the total number of samples.
     */
    public ReadOnlyBooleanProperty fullSignalVisibleProperty()
    {
        return fullSignalView.getReadOnlyProperty();
    }

    /**
     * Sets the color to use for the bar that sweeps across the charts during playback.
     * @param playbackBarColor The red/blue/green rgb color.
     */
    public void setPlaybackBarColor(Color playbackBarColor)
    {
        this.playbackBarColor = playbackBarColor;
        for (PlaybackViewer chart : playbackCharts)
        {
            chart.setPlaybackBarColor(playbackBarColor);
        }
    }



    /**
     * Replaces the default color map with the give one, assigns all charts the new
     * color map.
     * @param map The new color map.
     */
    public void setColorMap(InterpolatedColorMap map) {
        // The new map inherits the brightness and contrast of the current default before replacing
        // it. defaultColorMap is static, so the replacement also applies to charts created later
        // in any window, while only this window's existing charts are updated here.
        map.setBrightnessAndContrast(defaultColorMap.getBrightnessOffset(), defaultColorMap.getBrightnessRange(), defaultColorMap.getContrastRange(), defaultColorMap.getBrightness(), defaultColorMap.getContrast());
        defaultColorMap = map;
        for(SignalChart chart : getSignalCharts()) {
            chart.setColorMap(defaultColorMap);
        }
    }

    /**
     * Inverts the color map and assigns the change to all charts.
     */
    public void invertColorMap() {
        // The inverted map replaces the shared static default, not just this window's copy.
        defaultColorMap = InterpolatedColorMap.createInvertedColorMap(defaultColorMap);
        for(SignalChart chart : getSignalCharts()) {
            chart.setColorMap(defaultColorMap);
        }
    }

    @Override
    public void setSelectionsVisible(boolean visible)
    {
        getSignalCharts().forEach(chart -> chart.getChart().getSelectionArea().setViewsVisible(visible));
    }

    /**
     * The sound player whose playback position is shown on the charts.
     * @return main sound player for this window.
     */
    public SoundPlayer getSoundPlayer() {
        return soundPlayer;
    }

    /**
     * Name for this instance, e.g. {@code "Chart 1"}.
     * @return The name of this signal chart window.
     */
    public String getName() {
        return name;
    }

    @Override
    public SignalSource getSignalSource() {
        return signal;
    }

    public GramParameters getGramParameters()
    {
        return params;
    }

    /**
     * Applies new spectrogram parameters to the chart, reprocessing only when they
     * differ from the chart's current ones.
     * @param newParams new parameters for processing.
     * @param chart chart being updated.
     */
    public void applyGramParameters(GramParameters newParams, GramChart chart)
    {

        sLog.debug("chart params {}", chart.getGramParams());
        sLog.debug("   newParams {}", newParams);

        //will this process replace what is already there?
        if (newParams.equals(chart.getGramParams()))
        {
            sLog.info("newParams is equivalent to what is on chart, no need to reprocess");
            return;
        }

        // Stored parameters are also handed to gram charts created afterwards.
        params = newParams;
        chart.processGramImage(getSampleData(), params);
    }

    /**
     * Adjust spectrogram brightness
     * @param brightness spectrogram brightness.
     */
    public void setBrightness(double brightness) {
        System.out.println("Setting brightness");
        for(SignalChart<Long, Number> chart : getSignalCharts()) {
            if(chart instanceof GramChart) {
                ((GramChart)chart).getColorMap().setBrightness(brightness);
                ((GramChart)chart).updateGramChartLayout();
            }
        }
    }

    /**
     * Adjust spectrogram contrast
     * @param contrast spectrogram contrast.
     */
    public void setContrast(double contrast) {
        for(SignalChart<Long, Number> chart : getSignalCharts()) {
            if(chart instanceof GramChart) {
                ((GramChart)chart).getColorMap().setContrast(contrast);
                ((GramChart)chart).updateGramChartLayout();
            }
        }
    }

    /**
     * Exports our signal windows JavaFX Node to an image on a specified path.
     *
     * @param outputPath specified location for the exported image to be saved to.
     * @return completes when the file is written, or with the write error
     */
    public CompletableFuture<Void> exportSignalPaneToPNG(Path outputPath) {

        // This runs later on the FX thread, as the snapshot requires, so the method returns before
        // the file is written. A caller that needs the outcome waits on the returned future.
        CompletableFuture<Void> written = new CompletableFuture<>();
        Platform.runLater(() -> {

            // have to temporarily unselect the selected chart to prevent
            // the screenshot of that image to become the highlighted version.
            int chartIndex = -1;

            ArrayList<SignalChart<Long,Number>> charts = getSignalCharts();
            // Only the first selected chart is cleared and later reselected.
            for (int i = 0; i < charts.size(); i++) {
                if (charts.get(i).getChart().isSelected()) {
                    chartIndex = i;

                    sLog.info("setting chart to be unselected for exporting to png: " + chartIndex);
                    charts.get(chartIndex).getChart().setSelected(false);
                    break;
                }
            }

            // Null arguments take the default snapshot parameters and allocate a new image.
            WritableImage writableImage = this.getSignalPane().snapshot(null, null);
            File imagePath = outputPath.toFile();

            try {
                ImageIO.write(SwingFXUtils.fromFXImage(writableImage, null), "png", imagePath);
                sLog.info("Image saved successfully.");
            } catch (IOException e) {
                sLog.error(
                    "Failed to export image from SignalChartWindow's gridPane" + e);
                written.completeExceptionally(e);
            }

            // Only a chart that was selected is selected again.
            if (chartIndex >= 0) {
                sLog.info(
                    "Make the chart selected again after exporting to image, chart index: " + chartIndex);
                charts.get(chartIndex).getChart().setSelected(true);
            }
            written.complete(null);
        });
        return written;
    }

    /**
     * @return Number of samples in the loaded sample data.
     */
    @Override
    protected long getSampleSize() {
        return getSampleData().size();
    }

    /**
     * A simple class to listen for changes to the size of the sample data array.
     * When it changes the signal display is updated to reflect the change.
     */
    private class SampleDataSizeChangeListener implements ArrayChangeListener<ObservableFloatArray>
    {
        @Override
        public void onChanged(ObservableFloatArray observableArray, boolean sizeChanged, int startpos, int endpos)
        {
            sLog.info("################# Array changed: " + sizeChanged + " from " + startpos + " to " + endpos);
            // The sample count is the array's size, wherever in it the change was.
            int size = observableArray.size();
            numSamples.set(size);

            // The visible end only grows here, so data that lengthens while recording widens the
            // view. A shrinking array never narrows it.
            if (visibleSampleExtent.getEnd() < endpos)
            {
                visibleSampleExtent.setEnd(endpos);
            }

            // update the scrollbar according to the new audio size
            ScrollBar hsb = getHorizontalScrollbar();
            hsb.maxProperty().unbind();
            // This is the same scrollbar formula as in setSampleData.
            hsb.maxProperty().bind(visibleSampleExtent.spanProperty().divide(2.0).negate().add(size));
            hsb.visibleAmountProperty().unbind();
            hsb.visibleAmountProperty().bind((visibleSampleExtent.spanProperty().multiply(hsb.maxProperty().subtract(hsb.minProperty())))
                                                 .divide(size));

            updateVisibleRange();
        }
    }
}
