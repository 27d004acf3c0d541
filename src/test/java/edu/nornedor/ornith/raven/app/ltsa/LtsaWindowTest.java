/*
 * Tests of the LTSA window run the real LtsaApp stage on the FX thread through FxThread.call and
 * find its controls by id in the scene. The first test checks that the colour-map box and the
 * brightness and contrast fields change the static LTSAChartWindow.defaultColorMap. The second
 * collapses the side panel, widens the window and opens the panel again. The third reaches the
 * controller and its chart window through reflection, builds two signals from tone files, and
 * checks the visible sample extent after each LTSA and after a date is picked.
 */
package edu.nornedor.ornith.raven.app.ltsa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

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

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Slider;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LtsaWindowTest {

    @Test
    @SuppressWarnings("unchecked")
    void colourMapAndBrightnessReachTheLtsaChart() throws Exception {
        // Every step stays inside one FxThread.call because JavaFX controls must be made and
        // touched on the FX thread; the closing null only satisfies Callable.
        FxThread.call(() -> {
            Stage stage = new Stage();
            new LtsaApp().start(stage);
            Scene scene = stage.getScene();
            ComboBox<ColorMap> colours = (ComboBox<ColorMap>) scene.lookup("#cboxColor");
            TextField brightness = (TextField) scene.lookup("#txfdBrightness");
            TextField contrast = (TextField) scene.lookup("#txfdContrast");
            ColorMap gray = colours.getItems().stream()
                    .filter(m -> m.getName().equals("Grayscale")).findFirst().orElseThrow();
            colours.getSelectionModel().select(gray);
            // The assertion reads the static default map, not the combo box, so the selection
            // handler must write its choice there.
            assertEquals("Grayscale", LTSAChartWindow.defaultColorMap.getName());

            brightness.setText("75");
            // Calling the action handler directly stands in for pressing Enter; a null event works
            // only while the handler never reads it.
            brightness.getOnAction().handle(null);
            // Field and slider share one scale on which 75 is 0.75 on the map, so a typed value
            // must reach both.
            assertEquals(0.75, LTSAChartWindow.defaultColorMap.getBrightness(), 1e-9);
            assertEquals(75, ((Slider) scene.lookup("#sldBrightness")).getValue(), 1e-9);

            // An empty field falls back to the slider's value, as a whole number that the field
            // takes again, and leaves the chart as it was.
            contrast.setText("");
            contrast.getOnAction().handle(null);
            assertEquals("50", contrast.getText());
            assertEquals(0.5, LTSAChartWindow.defaultColorMap.getContrast(), 1e-9);
            return null;
        });
    }

    @Test
    void theSidePanelReopensAfterAResizeWhileCollapsed() throws Exception {
        // The first press collapses the panel, and the stage is returned so that later FX calls
        // can reach it.
        Stage stage = FxThread.call(() -> {
            Stage s = new Stage();
            new LtsaApp().start(s);
            ((Button) s.getScene().lookup("#btnSidePanel")).fire();
            return s;
        });
        // The sleeps run on the test thread between FX calls so timed changes to the split pane
        // can finish; the test relies on 600 ms and 300 ms being long enough.
        Thread.sleep(600);
        FxThread.call(() -> {
            // Widening the window by 100 while the panel is collapsed is the case under test.
            stage.setWidth(stage.getWidth() + 100);
            return null;
        });
        Thread.sleep(300);
        SplitPane split = FxThread.call(() -> {
            ((Button) stage.getScene().lookup("#btnSidePanel")).fire();
            return (SplitPane) stage.getScene().lookup("#splitPaneH");
        });
        Thread.sleep(600);
        // A first divider above 0.05 of the width shows that the panel opened again instead of
        // staying near the edge.
        assertTrue(FxThread.call(() -> split.getDividerPositions()[0]) > 0.05);
    }

    /** The controller's private member of that name. */
    private static Field member(String name) throws Exception {
        // getDeclaredField finds only fields declared on LtsaController itself, and setAccessible
        // lets the test read and write private ones.
        Field field = LtsaController.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Test
    void eachNewLtsaIsShownWholeAndAPickedDateZoomsToHalfAnHour(@TempDir Path dir) throws Exception {
        // An hour from 23:40 on 14 March, at 100 Hz, after a first LTSA of 31 January.
        List<SignalSource> signals = new ArrayList<>();
        // Each start time gets its own folder, holding one hour-long 100 Hz tone file whose name
        // carries that start, and a signal built from that folder.
        for (String start : List.of("20240131_120000", "20240314_234000")) {
            Path folder = Files.createDirectories(dir.resolve(start));
            ToneFiles.write(folder.resolve("a_" + start + ".wav"), 100, 3600, 10);
            // FxThread.run runs the build task on this thread, so the builds stay outside the FX
            // call below.
            signals.add(FxThread.run(SignalSourceBuilder.taskForPath(folder, null, false)));
        }
        FxThread.call(() -> {
            Stage stage = new Stage();
            new LtsaApp().start(stage);
            // No public member holds the window's controller; the stage's close handler captures
            // it as its one value.
            Object onClose = stage.getOnCloseRequest();
            Field captured = onClose.getClass().getDeclaredFields()[0];
            captured.setAccessible(true);
            LtsaController c = (LtsaController) captured.get(onClose);
            LTSAChartWindow chartWindow = (LTSAChartWindow) member("chartWindow").get(c);
            Method updateDatePicker = LtsaController.class.getDeclaredMethod("updateDatePicker");
            updateDatePicker.setAccessible(true);
            // What the controller does once the user chose the LTSA parameters.
            for (SignalSource signal : signals) {
                member("signal").set(c, signal);
                chartWindow.setLtsaParams(new LtsaParams());
                chartWindow.setSignalSourceAndGenerateLTSA(signal);
                // Called after each build so the date picker follows the newest signal, which puts
                // the final pick inside the March signal.
                updateDatePicker.invoke(c);
                // 360000 samples is 3600 s at 100 Hz, the whole hour, so each new LTSA, the second
                // included, opens fully zoomed out.
                assertEquals(360000, chartWindow.getVisibleSampleExtent().getSpan());
            }
            ((DatePicker) stage.getScene().lookup("#datePick")).setValue(LocalDate.of(2024, 3, 15));
            // The March signal starts at 23:40, so midnight of 15 March falls 20 min = 1200 s =
            // 120000 samples in.
            assertEquals(120000, chartWindow.getVisibleSampleExtent().getStart());
            // 180000 samples is 1800 s at 100 Hz, so the view runs from 00:00 to 00:30.
            assertEquals(180000, chartWindow.getVisibleSampleExtent().getSpan());
            return null;
        });
    }
}
