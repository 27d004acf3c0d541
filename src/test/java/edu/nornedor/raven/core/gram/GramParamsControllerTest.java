/*
 * Drives the spectrogram parameters dialog as a user would. It loads the dialog's FXML with the
 * core resource bundle, gives it a gram chart and a parameter set whose window and DFT are both
 * 2048, picks a DFT of 512 and fires the default button. The chart is then expected to hold
 * parameters with the window size cut to 512 as well, so the window never exceeds the DFT.
 */
package edu.nornedor.raven.core.gram;

import static org.junit.jupiter.api.Assertions.assertEquals;

import edu.nornedor.raven.core.FxThread;
import edu.nornedor.raven.core.chart.GramChart;
import edu.nornedor.raven.core.utils.FftUtils;
import edu.nornedor.raven.core.view.SignalChartWindow;

import java.util.ResourceBundle;

import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class GramParamsControllerTest {

    @Test
    @SuppressWarnings("unchecked")
    void aSmallerDftTakesTheWindowSizeWithIt() throws Exception {
        // The window and its chart are made on the FX thread in separate calls, before the dialog
        // that needs both.
        SignalChartWindow window = FxThread.call(SignalChartWindow::new);
        GramChart chart = FxThread.call(() -> window.createGramChart(null, "", ""));
        FxThread.call(() -> {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/edu/nornedor/raven/core/view/gramParams.fxml"),
                    ResourceBundle.getBundle("raven-core"));
            Scene scene = new Scene(loader.load());
            new Stage().setScene(scene);
            GramParamsController dialog = loader.getController();
            dialog.setGramChart(chart);
            dialog.initUI(new GramParameters(FftUtils.Window.HANN, 2048, 2048, 50), window);
            ((ComboBox<Integer>) scene.lookup("#cboxDftSize")).setValue(512);
            // The button bar puts its buttons in the scene with its skin.
            scene.getRoot().applyCss();
            // Of the nodes with the button style class, the first one marked as default is fired;
            // this applies the dialog's values to the chart.
            scene.getRoot().lookupAll(".button").stream().map(Button.class::cast)
                    .filter(Button::isDefaultButton).findFirst().orElseThrow().fire();
            return null;
        });
        // A DFT smaller than the window failed the spectrogram.
        assertEquals(new GramParameters(FftUtils.Window.HANN, 512, 512, 50), chart.getGramParams());
    }
}
