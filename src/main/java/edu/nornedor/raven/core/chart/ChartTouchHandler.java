package edu.nornedor.raven.core.chart;

import edu.nornedor.raven.core.view.SelectionDisplayHandler;

import javafx.event.EventHandler;
import javafx.scene.input.TouchEvent;
import javafx.scene.layout.Region;

/**
 * Handles a chart's touch events: dragging a finger pans the visible range in time.
 */
public class ChartTouchHandler implements EventHandler<TouchEvent> {

    private final SelectionDisplayHandler window;
    private double lastX;

    /** @param window the window whose visible range moves */
    public ChartTouchHandler(SelectionDisplayHandler window) {
        this.window = window;
    }

    @Override
    public void handle(TouchEvent event) {
        double x = event.getTouchPoint().getX();
        if (event.getEventType() == TouchEvent.TOUCH_MOVED) {
            ChartScrollHandler.pan(window, x - lastX, ((Region) event.getSource()).getWidth());
        }
        lastX = x;
        event.consume();
    }
}
