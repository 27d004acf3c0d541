package edu.nornedor.raven.core.view;

import edu.nornedor.raven.core.audio.SignalSource;
import edu.nornedor.raven.core.chart.InstantAxis;
import edu.nornedor.raven.core.chart.LTSAChart;
import edu.nornedor.raven.core.colormap.InterpolatedColorMap;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Map;

import javafx.scene.chart.NumberAxis;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

/**
 * The window part that shows a signal's long-term spectral average in one LTSA chart, and
 * generates, saves, opens and exports it.
 */
public class LTSAChartWindow extends SelectionDisplayHandler {

    /** The colour map of the LTSA window, matched by name in its combo box. */
    public static InterpolatedColorMap defaultColorMap = InterpolatedColorMap.createJetBlackColorMap();

    /** The rate the axes are scaled by until a signal is shown. */
    private static final int DEFAULT_SAMPLE_RATE = 48000;

    private final BorderPane pane = new BorderPane();
    private final InstantAxis xAxis = new InstantAxis(Instant.EPOCH);
    private final LTSAChart chart;
    private LtsaParams ltsaParams = new LtsaParams();

    /** Creates the window with an empty LTSA chart. */
    public LTSAChartWindow() {
        // The axis range is set from the visible extents in LTSAChart.updateVisibleExtent.
        chart = new LTSAChart(this, 0, ltsaParams, xAxis, new NumberAxis(0, DEFAULT_SAMPLE_RATE / 2, 1000));
        getSignalCharts().add(chart);
        pane.setCenter(chart);
        setUpScrollbars();
    }

    /** @return the pane holding the chart */
    public Pane getSignalPane() {
        return pane;
    }

    /** Shows the whole signal in time. */
    public void zoomAllX() {
        showSamples(0, getTotalSignalSpan());
    }

    /** Shows the whole frequency range. */
    public void zoomAllY() {
        visibleVerticalExtent.setLow(-1);
        visibleVerticalExtent.setHigh(1);
        setVerticalScrollPosition(0);
        updateVisibleRange();
    }

    /**
     * @param date   the day whose start is shown first
     * @param length how long a stretch to show
     */
    public void zoomToLocation(LocalDate date, Duration length) {
        Instant start = date.atStartOfDay(ZoneOffset.UTC).toInstant();
        long startSample = Math.round(Duration.between(getReference(), start).toNanos() * getSampleRate() / 1E9);
        showSamples(startSample, Math.round(length.toNanos() * getSampleRate() / 1E9));
    }

    /** @param map the colour map for the chart, taking the current brightness and contrast */
    public void setColorMap(InterpolatedColorMap map) {
        InterpolatedColorMap current = chart.getColorMap();
        map.setBrightnessAndContrast(current.getBrightnessOffset(), current.getBrightnessRange(),
                current.getContrastRange(), current.getBrightness(), current.getContrast());
        defaultColorMap = map;
        chart.setColorMap(map);
    }

    /** Reverses the colours of the current map. */
    public void invertColorMap() {
        defaultColorMap = InterpolatedColorMap.createInvertedColorMap(chart.getColorMap());
        chart.setColorMap(defaultColorMap);
    }

    /** @param brightness 0 to 1 */
    public void setBrightness(double brightness) {
        chart.getColorMap().setBrightness(brightness);
        chart.updateGramChartLayout();
    }

    /** @param contrast 0 to 1 */
    public void setContrast(double contrast) {
        chart.getColorMap().setContrast(contrast);
        chart.updateGramChartLayout();
    }

    /** @param stage the stage whose scene gets the selection keys */
    public void initializeAccelerators(Stage stage) {
        // The same keys as in the waveform/spectrogram window.
        Map<KeyCombination, Runnable> accelerators = stage.getScene().getAccelerators();
        accelerators.put(new KeyCodeCombination(KeyCode.ENTER), this::commitSelection);
        accelerators.put(new KeyCodeCombination(KeyCode.ESCAPE), this::clearSelection);
        accelerators.put(new KeyCodeCombination(KeyCode.BACK_SPACE), this::deleteActiveSelection);
    }

    /** @param params the parameters of the next generation */
    public void setLtsaParams(LtsaParams params) {
        throw new UnsupportedOperationException("[ltsa]");
    }

    /** @return the parameters of the LTSA shown */
    public LtsaParams getLtsaParams() {
        throw new UnsupportedOperationException("[ltsa]");
    }

    /** @param signal the signal to show, whose LTSA is generated in the background */
    public void setSignalSourceAndGenerateLTSA(SignalSource signal) {
        throw new UnsupportedOperationException("[ltsa]");
    }

    /** @return the number of frames of the LTSA */
    public int getTotalFrames() {
        throw new UnsupportedOperationException("[ltsa]");
    }

    /**
     * @param path the .ravenltsa file to write
     * @throws IOException when the file cannot be written
     */
    public void saveLTSA(Path path) throws IOException {
        throw new UnsupportedOperationException("[ltsa]");
    }

    /**
     * @param path the .ravenltsa file to read
     * @return the signal the LTSA was generated from
     * @throws IOException when the file cannot be read
     */
    public SignalSource loadLTSA(Path path) throws IOException {
        throw new UnsupportedOperationException("[ltsa]");
    }

    /**
     * @param path the CSV file to write
     * @throws IOException when the file cannot be written
     */
    public void exportLTSAToCSV(Path path) throws IOException {
        throw new UnsupportedOperationException("[ltsa]");
    }

    /**
     * @param path the PNG file to write
     * @throws IOException when the file cannot be written
     */
    public void exportLTSAToPNG(Path path) throws IOException {
        throw new UnsupportedOperationException("[ltsa]");
    }

    @Override
    public void activateChartPane() {
        pane.requestFocus();
    }

    @Override
    public void setSignalSource(SignalSource signal) {
        throw new UnsupportedOperationException("[ltsa]");
    }

    @Override
    public void updateVisibleRange() {
        chart.updateVisibleExtent(visibleSampleExtent, visibleVerticalExtent);
    }

    @Override
    public double getSampleRate() {
        return signal == null ? DEFAULT_SAMPLE_RATE : signal.getSignalFormat().getSampleRate();
    }

    @Override
    public long getTotalSignalSpan() {
        return signal == null ? 0 : signal.getExtentComposite().getSpan();
    }

    @Override
    public int getNyquist() {
        return (int) (getSampleRate() / 2);
    }

    @Override
    public void setSelectionsVisible(boolean visible) {
        chart.getSelectionArea().setViewsVisible(visible);
    }

    @Override
    public SignalSource getSignalSource() {
        return signal;
    }

    @Override
    protected long getSampleSize() {
        return getTotalSignalSpan();
    }
}
