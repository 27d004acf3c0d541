package edu.nornedor.raven.core.chart;

import edu.nornedor.raven.core.colormap.InterpolatedColorMap;
import edu.nornedor.raven.core.gram.GramParameters;
import edu.nornedor.raven.core.utils.FftUtils;
import edu.nornedor.raven.core.view.SignalChartWindow;

import java.nio.IntBuffer;
import java.time.Instant;
import java.util.Arrays;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableFloatArray;
import javafx.concurrent.Task;
import javafx.scene.chart.NumberAxis;
import javafx.scene.image.PixelFormat;

import org.jtransforms.fft.DoubleFFT_1D;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows the spectrogram of a window's samples. It is computed off the FX thread whenever the
 * samples or the parameters change, and drawn through the colour map.
 */
public class GramChart extends SelectionCanvasChart<Long, Number, ObservableFloatArray>
        implements SignalChart<Long, Number>, PlaybackViewer<Number> {

    private static final Logger sLog = LoggerFactory.getLogger(GramChart.class);

    private final SignalChartWindow window;
    private final InstantAxis xAxis;
    private final NumberAxis yAxis;
    private final HorizontalExtent visibleExtent = new HorizontalExtent();
    private double visibleLowF;
    private double visibleHighF = 1;
    private InterpolatedColorMap colorMap;
    private GramParameters params;
    /** The parameters the data was computed with, which may lag behind params. */
    private GramParameters dataParams;
    private Task<float[]> computation;
    /** Frames one after another, each from the highest bin down. */
    private final ObjectProperty<ObservableFloatArray> data =
            new SimpleObjectProperty<>(this, "data", FXCollections.observableFloatArray());

    /**
     * @param window the window holding the chart and its samples
     * @param params the spectrogram parameters
     * @param xAxis  the time axis
     * @param yAxis  the frequency axis, Hz
     */
    public GramChart(SignalChartWindow window, GramParameters params, InstantAxis xAxis, NumberAxis yAxis) {
        super(xAxis, yAxis, SelectionRegion.AxisType.FREQUENCY);
        this.window = window;
        this.xAxis = xAxis;
        this.yAxis = yAxis;
        xAxis.setAnimated(false);
        yAxis.setAnimated(false);
        getSelectionArea().setSignalWindow(window);
        getSelectionArea().enableMouseSelection();
        data.addListener(o -> requestChartLayout());
        window.sampleDataProperty().addListener((o, old, samples) -> processGramImage(samples, this.params));
        processGramImage(window.getSampleData(), params);
    }

    /** @return the chart's colour map */
    public InterpolatedColorMap getColorMap() {
        return colorMap;
    }

    /** Redraws the spectrogram with the current colour map settings. */
    public void updateGramChartLayout() {
        requestChartLayout();
    }

    /** @return the parameters of the spectrogram shown, or being computed */
    public GramParameters getGramParams() {
        return params;
    }

    /**
     * Computes the spectrogram of the samples anew, in the background; the chart shows it when done.
     *
     * @param samples the window's samples
     * @param params  the spectrogram parameters
     */
    public void processGramImage(ObservableFloatArray samples, GramParameters params) {
        this.params = params;
        float[] copy = samples.toArray(null);
        double sampleRate = window.getSampleRate();
        if (computation != null) {
            computation.cancel();
        }
        Task<float[]> task = new Task<>() {
            @Override
            protected float[] call() {
                return spectrogram(copy, params, sampleRate);
            }
        };
        task.setOnSucceeded(e -> {
            dataParams = params;
            setData(FXCollections.observableFloatArray(task.getValue()));
        });
        task.setOnFailed(e -> sLog.error("Spectrogram failed", task.getException()));
        computation = task;
        Thread thread = new Thread(task, "Spectrogram");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * @param samples    the samples
     * @param params     the spectrogram parameters
     * @param sampleRate samples a second
     * @return the frames, one a hop, each the power density in dB re 1/Hz from the highest bin down
     */
    static float[] spectrogram(float[] samples, GramParameters params, double sampleRate) {
        final int size = params.getWindowSize();
        final int hop = params.getHopSize();
        final int bins = params.getDftSize() / 2;
        // A stretch shorter than a window is read as one window, padded with zeros.
        final float[] padded = samples.length >= size ? samples : Arrays.copyOf(samples, size);
        final int frames = (padded.length - size) / hop + 1;
        final double[] coefficients = params.getWindow().coefficients(size);
        final DoubleFFT_1D fft = new DoubleFFT_1D(params.getDftSize());
        final double[] work = new double[params.getDftSize()];
        final double[] power = new double[bins];
        final double binWidth = sampleRate / params.getDftSize();
        float[] result = new float[frames * bins];
        for (int f = 0; f < frames; f++) {
            Arrays.fill(power, 0);
            FftUtils.addPowerSpectrum(padded, f * hop, coefficients, fft, work, power);
            for (int k = 0; k < bins; k++) {
                result[f * bins + bins - 1 - k] = FftUtils.toDb(power[k] / binWidth);
            }
        }
        return result;
    }

    @Override
    protected void onLayoutChartChildren() {
        int width = (int) getCanvasWidth();
        int height = (int) getCanvasHeight();
        getGraphicsContext().clearRect(0, 0, width, height);
        ObservableFloatArray values = getData();
        if (dataParams == null || values.size() == 0 || width <= 0 || height <= 0) {
            return;
        }
        int bins = dataParams.getDftSize() / 2;
        int hop = dataParams.getHopSize();
        // A frame stands for the samples around its window's centre.
        float[] pixels = FftUtils.resizePixels_NN_float_CM(values,
                (visibleExtent.getStart() - dataParams.getWindowSize() / 2.0) / hop + 0.5,
                (1 - visibleHighF) * bins, (double) visibleExtent.getSpan() / hop,
                (visibleHighF - visibleLowF) * bins, bins, width, height);
        IntBuffer argb = IntBuffer.allocate(width * height);
        colorMap.getColors(pixels, width, height, argb);
        getGraphicsContext().getPixelWriter().setPixels(0, 0, width, height,
                PixelFormat.getIntArgbPreInstance(), argb.array(), 0, width);
    }

    @Override
    public ObservableFloatArray getData() {
        return data.get();
    }

    @Override
    public void setData(ObservableFloatArray data) {
        this.data.set(data);
    }

    @Override
    public ObjectProperty<ObservableFloatArray> dataProperty() {
        return data;
    }

    @Override
    public void updateVisibleExtent(HorizontalExtent horizontalExtent, VerticalExtent verticalExtent) {
        visibleExtent.setStart(horizontalExtent.getStart());
        visibleExtent.setEnd(horizontalExtent.getEnd());
        // The vertical extent's -1..1 is the share 0..1 of the Nyquist range.
        visibleLowF = (verticalExtent.getLow() + 1) / 2;
        visibleHighF = (verticalExtent.getHigh() + 1) / 2;
        yAxis.setLowerBound(window.getNyquist() * visibleLowF);
        yAxis.setUpperBound(window.getNyquist() * visibleHighF);
        xAxis.setLowerBound(window.samplesToNanoseconds(visibleExtent.getStart()));
        xAxis.setUpperBound(window.samplesToNanoseconds(visibleExtent.getEnd()));
        requestChartLayout();
    }

    @Override
    public void setColorMap(InterpolatedColorMap colorMap) {
        this.colorMap = colorMap;
        requestChartLayout();
    }

    @Override
    public String getViewName() {
        return SignalChartWindow.SPECTROGRAM_VIEW_NAME;
    }

    @Override
    public void updateReferenceTime(Instant instant) {
        xAxis.setReference(instant);
    }
}
