package edu.nornedor.raven.core.chart;

import edu.nornedor.raven.core.view.SelectionDisplayHandler;

import javafx.event.EventHandler;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.Region;

/**
 * Handles a chart's scroll events: scrolling pans the visible range in time, with the shortcut
 * key held it zooms in or out.
 */
public class ChartScrollHandler implements EventHandler<ScrollEvent> {

    private static final double ZOOM_STEP = 1.2;

    private final SelectionDisplayHandler window;

    /** @param window the window whose visible range moves */
    public ChartScrollHandler(SelectionDisplayHandler window) {
        this.window = window;
    }

    @Override
    public void handle(ScrollEvent event) {
        if (event.isShortcutDown()) {
            window.zoomX(event.getDeltaY() > 0 ? ZOOM_STEP : 1 / ZOOM_STEP);
        } else {
            // A vertical wheel pans too, as most mice have no horizontal one.
            double delta = event.getDeltaX() != 0 ? event.getDeltaX() : event.getDeltaY();
            pan(window, delta, ((Region) event.getSource()).getWidth());
        }
        event.consume();
    }

    /**
     * Moves the visible range as if the plot were dragged.
     *
     * @param window the window
     * @param pixels how far the plot moves, positive to the right
     * @param width  the chart's width in pixels, which spans the visible range
     */
    static void pan(SelectionDisplayHandler window, double pixels, double width) {
        if (width <= 0) {
            return;
        }
        HorizontalExtent visible = window.getVisibleSampleExtent();
        window.setHorizontalScrollPosition(visible.getStart() + visible.getSpan() / 2.0
                - pixels / width * visible.getSpan());
    }
}
