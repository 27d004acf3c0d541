package edu.nornedor.raven.core.gram;

import edu.nornedor.raven.core.chart.GramChart;
import edu.nornedor.raven.core.utils.FftUtils;
import edu.nornedor.raven.core.view.SignalChartWindow;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;

/**
 * Controller of the spectrogram parameters dialog. OK applies the parameters shown through the
 * window; Cancel and the close button leave the chart as it was.
 */
public class GramParamsController {

    @FXML
    private ComboBox<FftUtils.Window> cboxWindow;
    @FXML
    private ComboBox<Integer> cboxWindowSize;
    @FXML
    private ComboBox<Integer> cboxDftSize;
    @FXML
    private ComboBox<Integer> cboxOverlap;
    @FXML
    private Label labelResolution;

    private ResourceBundle bundle;
    private double sampleRate = 48000;
    private GramChart chart;
    private SignalChartWindow window;

    @FXML
    private void initialize() {
        cboxWindow.getItems().addAll(FftUtils.Window.values());
        for (int size = 64; size <= 16384; size *= 2) {
            cboxWindowSize.getItems().add(size);
            cboxDftSize.getItems().add(size);
        }
        cboxOverlap.getItems().addAll(0, 25, 50, 75, 90);
        // The DFT must hold a whole window, so a larger window takes the DFT size with it, and a
        // smaller DFT the window size.
        cboxWindowSize.valueProperty().addListener((o, old, size) -> {
            if (size != null && cboxDftSize.getValue() != null && cboxDftSize.getValue() < size) {
                cboxDftSize.setValue(size);
            }
            updateResolution();
        });
        cboxDftSize.valueProperty().addListener((o, old, size) -> {
            if (size != null && cboxWindowSize.getValue() != null && cboxWindowSize.getValue() > size) {
                cboxWindowSize.setValue(size);
            }
            updateResolution();
        });
        cboxOverlap.valueProperty().addListener(o -> updateResolution());
    }

    /** @param bundle the bundle of the dialog's texts */
    public void setResourceBundle(ResourceBundle bundle) {
        this.bundle = bundle;
        updateResolution();
    }

    /** @param sampleRate the signal's sample rate */
    public void setSampleRate(double sampleRate) {
        this.sampleRate = sampleRate;
        updateResolution();
    }

    /** @param chart the spectrogram the parameters apply to */
    public void setGramChart(GramChart chart) {
        this.chart = chart;
    }

    /**
     * @param params the parameters to show
     * @param window the window that applies them
     */
    public void initUI(GramParameters params, SignalChartWindow window) {
        this.window = window;
        cboxWindow.setValue(params.getWindow());
        cboxDftSize.setValue(params.getDftSize());
        cboxWindowSize.setValue(params.getWindowSize());
        cboxOverlap.setValue(params.getOverlapPercent());
    }

    /** Closes the dialog and leaves the chart as it was. */
    public void cancelAndClose() {
        cboxWindow.getScene().getWindow().hide();
    }

    @FXML
    private void onOk() {
        if (chart != null) {
            window.applyGramParameters(current(), chart);
        }
        cancelAndClose();
    }

    private GramParameters current() {
        return new GramParameters(cboxWindow.getValue(), cboxWindowSize.getValue(), cboxDftSize.getValue(),
                cboxOverlap.getValue());
    }

    private void updateResolution() {
        if (bundle != null && cboxWindowSize.getValue() != null && cboxDftSize.getValue() != null
                && cboxOverlap.getValue() != null) {
            labelResolution.setText(MessageFormat.format(bundle.getString("gram.resolution.0.1"),
                    sampleRate / cboxDftSize.getValue(), current().getHopSize() / sampleRate * 1000));
        }
    }
}
