/*
 * Wires an event tab pane to an LTSA window on the FX thread and follows selections from the
 * window into the current table. It then saves the table, opens it again and closes all tabs. The
 * controller is given the window through postInit and registered as both selection listener and
 * selection controller before any selection below is made.
 */
package edu.nornedor.raven.core.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.nornedor.raven.core.FxThread;
import edu.nornedor.raven.core.chart.EventDefinition;
import edu.nornedor.raven.core.comp.ComponentProvider;
import edu.nornedor.raven.core.view.LTSAChartWindow;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.ResourceBundle;

import javafx.scene.Scene;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EventTabPaneControllerTest {

    @TempDir
    Path dir;

    @Test
    void selectionsGoThroughTheWindowIntoTablesThatSaveAndOpen() throws Exception {
        FxThread.call(() -> {
            LTSAChartWindow window = new LTSAChartWindow();
            ComponentProvider<EventTabPaneController> provider = new ComponentProvider<>(
                    EventTabPaneController.getFXML(), ResourceBundle.getBundle("raven-core"));
            EventTabPaneController tables = provider.getController();
            Stage stage = new Stage();
            stage.setScene(new Scene(provider.getRoot()));
            tables.postInit(window);
            window.addSelectionListener(tables);
            window.setSelectionController(tables);
            // The list is held by reference, so later asserts see every change made to it through
            // the window.
            List<EventDefinition> list = tables.getCurrentTable().getSelectionList();

            // The corners come reversed: end before start and high before low. The committed event
            // has start 1 s, end 2 s and band 100.5 to 300, so the bounds are sorted.
            window.updateActiveSelection(2_000_000_000L, 1_000_000_000L, 300, 100.5, false);
            window.commitSelection();
            // With the last flag true the selection is committed at once, so no active selection
            // is left.
            window.updateActiveSelection(3_000_000_001L, 4_000_000_000L, 50, 60, true);
            assertNull(window.getActiveSelection());
            // A cleared selection is not committed: the list keeps its two events.
            window.updateActiveSelection(5, 6, 7, 8, false);
            window.clearSelection();
            window.commitSelection();
            assertEquals(List.of(new EventDefinition(1_000_000_000L, 2_000_000_000L, 100.5, 300),
                    new EventDefinition(3_000_000_001L, 4_000_000_000L, 50, 60)), list);

            // The same stretch selected again, with its band bounds swapped, still matches the
            // stored event, and deleting it removes that event.
            window.updateActiveSelection(3_000_000_001L, 4_000_000_000L, 60, 50, false);
            window.deleteActiveSelection();
            assertEquals(List.of(new EventDefinition(1_000_000_000L, 2_000_000_000L, 100.5, 300)), list);

            File file = dir.resolve("t.raventable").toFile();
            tables.saveCurrentTable(file);
            tables.openTable(file);
            // The opened table is named after its file, without the extension.
            assertEquals("t", tables.getCurrentTable().getName());
            assertEquals(list, tables.getCurrentTable().getSelectionList());

            // Both tables are as saved or opened, so closing them asks nothing.
            assertTrue(tables.offerToSaveAndCloseAllTabs("test view"));
            assertEquals(0, tables.getCurrentTable().getSelectionList().size());
            // After closing, a new table with its own empty list is current.
            assertNotSame(list, tables.getCurrentTable().getSelectionList());
            return null;
        });
    }
}
