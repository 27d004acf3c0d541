package edu.nornedor.ornith.raven.app.ltsa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import edu.nornedor.ornith.raven.product.Application;
import edu.nornedor.raven.core.FxThread;
import edu.nornedor.raven.core.colormap.ColorMap;
import edu.nornedor.raven.core.view.LTSAChartWindow;

import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class LtsaWindowTest {

    /** Builds the main window the way LtsaApp does. */
    static LtsaController openWindow() throws Exception {
        FXMLLoader loader = new FXMLLoader(LtsaApp.class.getResource("LtsaView.fxml"),
                Application.getLanguageManager().getResourceBundle("LTSA"));
        Stage stage = new Stage();
        stage.setScene(new Scene(loader.load()));
        LtsaController controller = loader.getController();
        controller.setStage(stage);
        controller.initializeAccelerators(stage);
        stage.show();
        return controller;
    }

    @Test
    void colourMapAndBrightnessReachTheLtsaChart() throws Exception {
        FxThread.call(() -> {
            LtsaController c = openWindow();
            ColorMap gray = c.cboxColor.getItems().stream()
                    .filter(m -> m.getName().equals("Grayscale")).findFirst().orElseThrow();
            c.cboxColor.getSelectionModel().select(gray);
            assertEquals("Grayscale", LTSAChartWindow.defaultColorMap.getName());

            c.txfdBrightness.setText("75");
            c.txfdBrightness.getOnAction().handle(null);
            assertEquals(0.75, LTSAChartWindow.defaultColorMap.getBrightness(), 1e-9);
            assertEquals(75, c.sldBrightness.getValue(), 1e-9);

            // An empty field falls back to the slider's value and leaves the chart as it was.
            c.txfdContrast.setText("");
            c.txfdContrast.getOnAction().handle(null);
            assertNotEquals("", c.txfdContrast.getText());
            assertEquals(0.5, LTSAChartWindow.defaultColorMap.getContrast(), 1e-9);
            return null;
        });
    }
}
