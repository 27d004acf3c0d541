package edu.nornedor.ornith.raven.app.ltsa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import edu.nornedor.ornith.raven.product.Application;
import edu.nornedor.raven.core.FxThread;
import edu.nornedor.raven.core.audio.SignalSource;
import edu.nornedor.raven.core.audio.SignalSourceBuilder;
import edu.nornedor.raven.core.audio.ToneFiles;
import edu.nornedor.raven.core.colormap.ColorMap;
import edu.nornedor.raven.core.view.LTSAChartWindow;
import edu.nornedor.raven.core.view.LtsaParams;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.DatePicker;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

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

    /** The controller's private member of that name. */
    private static Field member(String name) throws Exception {
        Field field = LtsaController.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Test
    void eachNewLtsaIsShownWholeAndAPickedDateZoomsToHalfAnHour(@TempDir Path dir) throws Exception {
        // 40 minutes from 23:40 on 14 March, at 100 Hz, after a first LTSA of 31 January.
        List<SignalSource> signals = new ArrayList<>();
        for (String start : List.of("20240131_120000", "20240314_234000")) {
            Path folder = Files.createDirectories(dir.resolve(start));
            ToneFiles.write(folder.resolve("a_" + start + ".wav"), 100, 2400, 10);
            signals.add(SignalSourceBuilder.ofPath(folder, ".wav", null, false));
        }
        FxThread.call(() -> {
            LtsaController c = openWindow();
            LTSAChartWindow chartWindow = (LTSAChartWindow) member("chartWindow").get(c);
            Method updateDatePicker = LtsaController.class.getDeclaredMethod("updateDatePicker");
            updateDatePicker.setAccessible(true);
            // What the controller does once the user chose the LTSA parameters.
            for (SignalSource signal : signals) {
                member("signal").set(c, signal);
                chartWindow.setLtsaParams(new LtsaParams());
                chartWindow.setSignalSourceAndGenerateLTSA(signal);
                updateDatePicker.invoke(c);
                assertEquals(240000, chartWindow.getVisibleSampleExtent().getSpan());
            }
            ((DatePicker) member("datePick").get(c)).setValue(LocalDate.of(2024, 3, 15));
            assertEquals(60000, chartWindow.getVisibleSampleExtent().getStart());
            assertEquals(180000, chartWindow.getVisibleSampleExtent().getSpan());
            return null;
        });
    }
}
