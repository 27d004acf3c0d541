package edu.nornedor.raven.core.view;

import edu.nornedor.raven.core.audio.SignalReader;
import edu.nornedor.raven.core.audio.SignalSource;
import edu.nornedor.raven.core.chart.InstantAxis;
import edu.nornedor.raven.core.chart.LTSAChart;
import edu.nornedor.raven.core.colormap.InterpolatedColorMap;
import edu.nornedor.raven.core.utils.FftUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CompletionException;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

import javafx.animation.PauseTransition;
import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableFloatArray;
import javafx.concurrent.Task;
import javafx.scene.chart.NumberAxis;
import javafx.scene.control.ScrollBar;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

import org.jtransforms.fft.DoubleFFT_1D;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The window part that shows a signal's long-term spectral average in one LTSA chart, and
 * generates, saves, opens and exports it.
 */
public class LTSAChartWindow extends SelectionDisplayHandler {

    /** The colour map of the LTSA window, matched by name in its combo box. */
    public static InterpolatedColorMap defaultColorMap = InterpolatedColorMap.createJetBlackColorMap();

    private static final Logger sLog = LoggerFactory.getLogger(LTSAChartWindow.class);

    /** First item of a .ravenltsa file. */
    private static final String FILE_TYPE = "RavenLTSA 1";

    /** The rate the axes are scaled by until a signal is shown. */
    private static final int DEFAULT_SAMPLE_RATE = 48000;

    private final BorderPane pane = new BorderPane();
    private final InstantAxis xAxis = new InstantAxis(Instant.EPOCH);
    private final LTSAChart chart;
    private LtsaParams ltsaParams = new LtsaParams();
    private int totalFrames;
    /** The frames one after another, each from the highest band down, as saved and exported. */
    private ObservableFloatArray data = FXCollections.observableFloatArray();
    private Task<Void> generation;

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
        ltsaParams = params;
    }

    /** @return the parameters of the LTSA shown */
    public LtsaParams getLtsaParams() {
        return ltsaParams;
    }

    /** @param signal the signal to show, whose LTSA is generated in the background */
    public void setSignalSourceAndGenerateLTSA(SignalSource signal) {
        ltsaParams.derive(signal.getSignalFormat().getSampleRate());
        long samplesPerFrame = (long) ltsaParams.getHopSize() * ltsaParams.getNumAverages();
        int frames = (int) ((signal.getExtentComposite().getSpan() + samplesPerFrame - 1) / samplesPerFrame);
        // Frames not yet computed are NaN, drawn in the colour map's first colour.
        float[] values = new float[frames * ltsaParams.getBins()];
        Arrays.fill(values, Float.NaN);
        show(signal, ltsaParams, frames, values);

        final LtsaParams params = ltsaParams;
        final ObservableFloatArray target = data;
        // The data itself, or with hybrid bands its rows as toLinearRows spreads them.
        final ObservableFloatArray shown = chart.getData();
        final int[] bandStarts = params.getBandStarts(signal.getSignalFormat().getSampleRate());
        generation = new Task<>() {
            @Override
            protected Void call() throws IOException {
                generate(signal, params, frames, (frame, column) -> Platform.runLater(() -> {
                    target.set(frame * column.length, column, 0, column.length);
                    if (shown != target) {
                        shown.set(frame * column.length, toLinearRows(column, bandStarts), 0, column.length);
                    }
                    chart.updateGramChartLayout();
                }), this::isCancelled);
                return null;
            }
        };
        generation.setOnSucceeded(e -> {
            // The chart drops redraws above 10 a second, so the last frames may not be drawn yet;
            // one more redraw after the limiter's interval shows them.
            PauseTransition pause = new PauseTransition(javafx.util.Duration.millis(200));
            pause.setOnFinished(p -> chart.updateGramChartLayout());
            pause.play();
        });
        generation.setOnFailed(e -> sLog.error("LTSA generation failed", generation.getException()));
        Thread thread = new Thread(generation, "LTSA generation");
        thread.setDaemon(true);
        thread.start();
    }

    /** @return the number of frames of the LTSA */
    public int getTotalFrames() {
        return totalFrames;
    }

    /**
     * @param path the .ravenltsa file to write
     * @throws IOException when the file cannot be written
     */
    public void saveLTSA(Path path) throws IOException {
        Path signalFile = Files.createTempFile("ltsa", ".ravensignal");
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(path)))) {
            signal.save(signalFile);
            byte[] signalText = Files.readAllBytes(signalFile);
            out.writeUTF(FILE_TYPE);
            out.writeInt(signalText.length);
            out.write(signalText);
            // Only what the user chose is kept: the rest is derived again from the signal.
            out.writeDouble(ltsaParams.getTimeResolution());
            out.writeDouble(ltsaParams.getFrequencyResolution());
            out.writeBoolean(ltsaParams.isHybridMilliDecades());
            out.writeUTF(ltsaParams.getWindow().name());
            out.writeInt(totalFrames);
            for (int i = 0; i < data.size(); i++) {
                out.writeFloat(data.get(i));
            }
        } finally {
            Files.delete(signalFile);
        }
    }

    /**
     * @param path the .ravenltsa file to read
     * @return the signal the LTSA was generated from
     * @throws IOException when the file cannot be read
     */
    public SignalSource loadLTSA(Path path) throws IOException {
        Path signalFile = Files.createTempFile("ltsa", ".ravensignal");
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(path)))) {
            if (!FILE_TYPE.equals(in.readUTF())) {
                throw new IOException("Not an LTSA file: " + path);
            }
            byte[] signalText = new byte[in.readInt()];
            in.readFully(signalText);
            Files.write(signalFile, signalText);
            SignalSource loaded = SignalSource.load(signalFile);
            LtsaParams params = new LtsaParams();
            params.setTimeResolution(in.readDouble());
            params.setFrequencyResolution(in.readDouble());
            params.setHybridMilliDecades(in.readBoolean());
            params.setWindow(FftUtils.Window.valueOf(in.readUTF()));
            params.derive(loaded.getSignalFormat().getSampleRate());
            int frames = in.readInt();
            float[] values = new float[frames * params.getBins()];
            for (int i = 0; i < values.length; i++) {
                values[i] = in.readFloat();
            }
            // Callers read on a worker thread; the chart changes on the FX thread, before the
            // caller's task reports success.
            Platform.runLater(() -> show(loaded, params, frames, values));
            return loaded;
        } finally {
            Files.delete(signalFile);
        }
    }

    /**
     * @param path the CSV file to write
     * @throws IOException when the file cannot be written
     */
    public void exportLTSAToCSV(Path path) throws IOException {
        double sampleRate = getSampleRate();
        int bins = ltsaParams.getBins();
        int[] bandStarts = ltsaParams.getBandStarts(sampleRate);
        long samplesPerFrame = (long) ltsaParams.getHopSize() * ltsaParams.getNumAverages();
        try (BufferedWriter out = Files.newBufferedWriter(path)) {
            // Each band is headed by the frequency of its lowest DFT bin.
            out.write("Time (UTC)");
            for (int b = 0; b < bins; b++) {
                out.write("," + bandStarts[b] * sampleRate / ltsaParams.getDftSize());
            }
            out.newLine();
            for (int f = 0; f < totalFrames; f++) {
                out.write(getReference().plusNanos(Math.round(f * samplesPerFrame * 1E9 / sampleRate)).toString());
                // Columns are stored from the highest band down.
                for (int b = 0; b < bins; b++) {
                    out.write("," + data.get(f * bins + bins - 1 - b));
                }
                out.newLine();
            }
        }
    }

    /**
     * @param path the PNG file to write
     * @throws IOException when the file cannot be written
     */
    public void exportLTSAToPNG(Path path) throws IOException {
        // Waits for the FX thread's write, so its error reaches the caller's worker thread.
        try {
            chart.exportToPNG(path).join();
        } catch (CompletionException e) {
            throw (IOException) e.getCause();
        }
    }

    /** Shows a signal and its LTSA frames, stopping a generation still running. */
    private void show(SignalSource signal, LtsaParams params, int frames, float[] values) {
        if (generation != null) {
            generation.cancel();
        }
        ltsaParams = params;
        totalFrames = frames;
        data = FXCollections.observableFloatArray(values);
        chart.updateGramParams(frames, params);
        chart.setData(params.isHybridMilliDecades() ? FXCollections.observableFloatArray(
                toLinearRows(values, params.getBandStarts(signal.getSignalFormat().getSampleRate()))) : data);
        setSignalSource(signal);
    }

    /**
     * Spreads hybrid millidecade frames over as many rows, evenly spaced from 0 to Nyquist, as the
     * chart's linear frequency axis draws them. A row takes the loudest band it overlaps, so a
     * tone in a narrow low band still shows.
     *
     * @param values     frames, each from the highest band down
     * @param bandStarts the first DFT bin of each band, and last the number of DFT bins
     * @return the frames as rows, each from the highest row down
     */
    static float[] toLinearRows(float[] values, int[] bandStarts) {
        final int bins = bandStarts.length - 1;
        final int dftBins = bandStarts[bins];
        float[] rows = new float[values.length];
        for (int f = 0; f < values.length / bins; f++) {
            int band = 0;
            for (int r = 0; r < bins; r++) {
                int first = (int) ((long) r * dftBins / bins);
                int end = Math.max(first + 1, (int) ((long) (r + 1) * dftBins / bins));
                while (bandStarts[band + 1] <= first) {
                    band++;
                }
                float loudest = Float.NEGATIVE_INFINITY;
                for (int b = band; b < bins && bandStarts[b] < end; b++) {
                    loudest = Math.max(loudest, values[f * bins + bins - 1 - b]);
                }
                rows[f * bins + bins - 1 - r] = loudest;
            }
        }
        return rows;
    }

    /**
     * Computes an LTSA frame by frame, reading the signal in hops. Each frame is the mean power
     * spectrum of its windows, summed into the frequency bands, in dB.
     *
     * @param signal     the signal, of which the first channel is read
     * @param params     derived parameters
     * @param frames     frames to compute
     * @param frameReady given each frame's number and its column, from the highest band down
     * @param cancelled  asked before each frame
     * @throws IOException when the signal cannot be read
     */
    static void generate(SignalSource signal, LtsaParams params, int frames,
                         BiConsumer<Integer, float[]> frameReady, BooleanSupplier cancelled) throws IOException {
        final int size = params.getWindowSize();
        final int hop = params.getHopSize();
        final int[] bandStarts = params.getBandStarts(signal.getSignalFormat().getSampleRate());
        final int bins = bandStarts.length - 1;
        final double[] window = params.getWindow().coefficients(size);
        final DoubleFFT_1D fft = new DoubleFFT_1D(params.getDftSize());
        final double[] work = new double[params.getDftSize()];
        final double[] power = new double[params.getDftSize() / 2];
        final float[][] samples = new float[1][size];
        final int[] firstChannel = {1};
        try (SignalReader reader = signal.getReader()) {
            reader.readData(size, firstChannel, samples, 0);
            for (int frame = 0; frame < frames && !cancelled.getAsBoolean(); frame++) {
                Arrays.fill(power, 0);
                for (int a = 0; a < params.getNumAverages(); a++) {
                    FftUtils.addPowerSpectrum(samples[0], 0, window, fft, work, power);
                    // Slide on by one hop; past the end of the signal, zeros come in.
                    System.arraycopy(samples[0], hop, samples[0], 0, size - hop);
                    Arrays.fill(samples[0], size - hop, size, 0);
                    reader.readData(hop, firstChannel, samples, size - hop);
                }
                float[] column = new float[bins];
                for (int b = 0; b < bins; b++) {
                    double sum = 0;
                    for (int k = bandStarts[b]; k < bandStarts[b + 1]; k++) {
                        sum += power[k];
                    }
                    column[bins - 1 - b] = FftUtils.toDb(sum / params.getNumAverages());
                }
                frameReady.accept(frame, column);
            }
        }
    }

    @Override
    public void activateChartPane() {
        pane.requestFocus();
    }

    @Override
    public void setSignalSource(SignalSource signal) {
        this.signal = signal;
        setSignalReference(signal.getReferenceTime());
        chart.updateReferenceTime(getReference());
        long span = getTotalSignalSpan();
        // The same scrollbar range as the waveform window's: the value is the visible centre.
        ScrollBar hsb = getHorizontalScrollbar();
        hsb.maxProperty().bind(visibleSampleExtent.spanProperty().divide(2.0).negate().add(span));
        hsb.visibleAmountProperty().bind(visibleSampleExtent.spanProperty()
                .multiply(hsb.maxProperty().subtract(hsb.minProperty())).divide(Math.max(1, span)));
        zoomAllY();
        showSamples(0, span);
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
