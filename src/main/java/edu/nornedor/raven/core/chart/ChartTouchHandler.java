package edu.nornedor.raven.core.chart;

import edu.nornedor.raven.core.view.SelectionDisplayHandler;

import javafx.event.EventHandler;
import javafx.scene.input.TouchEvent;

/**
 * Handles a chart's TouchEvents: dragging a finger pans the visible range.
 */
public class ChartTouchHandler implements EventHandler<TouchEvent> {

    /** @param window the window whose visible range moves */
    public ChartTouchHandler(SelectionDisplayHandler window) {
        throw new UnsupportedOperationException("[window]");
    }

    @Override
    public void handle(TouchEvent event) {
        throw new UnsupportedOperationException("[window]");
    }
}
