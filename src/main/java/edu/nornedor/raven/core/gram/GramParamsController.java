package edu.nornedor.raven.core.gram;

import edu.nornedor.raven.core.chart.GramChart;
import edu.nornedor.raven.core.view.SignalChartWindow;

import java.util.ResourceBundle;

/**
 * Controller of the spectrogram parameters dialog.
 */
public class GramParamsController {

    /** @param bundle the bundle of the dialog's texts */
    public void setResourceBoundle(ResourceBundle bundle) {
        throw new UnsupportedOperationException("[spectrogram]");
    }

    /** @param sampleRate the signal's sample rate */
    public void setSampleRate(double sampleRate) {
        throw new UnsupportedOperationException("[spectrogram]");
    }

    /** @param chart the spectrogram the parameters apply to */
    public void setGramChart(GramChart chart) {
        throw new UnsupportedOperationException("[spectrogram]");
    }

    /**
     * @param params the parameters to show
     * @param window the window that applies them
     */
    public void initUI(GramParameters params, SignalChartWindow window) {
        throw new UnsupportedOperationException("[spectrogram]");
    }

    /** Closes the dialog and leaves the chart as it was. */
    public void cancelAndClose() {
        throw new UnsupportedOperationException("[spectrogram]");
    }
}
