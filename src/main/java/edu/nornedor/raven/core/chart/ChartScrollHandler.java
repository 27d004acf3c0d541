package edu.nornedor.raven.core.chart;

import edu.nornedor.raven.core.view.SelectionDisplayHandler;

import javafx.event.EventHandler;
import javafx.scene.input.ScrollEvent;

/**
 * Handles a chart's ScrollEvents: scroll pans the visible range, with the shortcut key held it zooms.
 */
public class ChartScrollHandler implements EventHandler<ScrollEvent> {

    /** @param window the window whose visible range moves */
    public ChartScrollHandler(SelectionDisplayHandler window) {
        throw new UnsupportedOperationException("[window]");
    }

    @Override
    public void handle(ScrollEvent event) {
        throw new UnsupportedOperationException("[window]");
    }
}
