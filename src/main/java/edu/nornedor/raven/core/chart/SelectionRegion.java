package edu.nornedor.raven.core.chart;

import edu.nornedor.raven.core.view.SelectionDisplayHandler;

import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.scene.chart.Axis;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.shape.Rectangle;

/**
 * Overlay over a chart's plot area that draws the active selection and the selections of the
 * window's event tables. It listens to the active selection and to each table's list.
 */
public class SelectionRegion extends Pane
        implements ChangeListener<EventDefinition>, ListChangeListener<EventDefinition> {

    /** What the chart's vertical axis shows, and so how a selection's band is drawn. */
    public enum AxisType {
        /** Frequency in Hz: a selection covers its band. */
        FREQUENCY,
        /** Amplitude: a selection covers the full height. */
        AMPLITUDE
    }

    private final Axis<Long> xAxis;
    private final Axis<Number> yAxis;
    private final AxisType axisType;
    private SelectionDisplayHandler window;
    private EventDefinition activeSelection;
    private Rectangle activeRectangle;
    private boolean viewsVisible = true;
    private boolean drawing;
    private double pressX;
    private double pressY;

    /**
     * @param xAxis    the chart's time axis, in nanoseconds after the reference
     * @param yAxis    the chart's vertical axis
     * @param axisType what the vertical axis shows
     */
    @SuppressWarnings("unchecked")
    public SelectionRegion(Axis<?> xAxis, Axis<?> yAxis, AxisType axisType) {
        this.xAxis = (Axis<Long>) xAxis;
        this.yAxis = (Axis<Number>) yAxis;
        this.axisType = axisType;
        // Selections reaching past the visible range are cut at the plot's edges.
        Rectangle clip = new Rectangle();
        clip.widthProperty().bind(widthProperty());
        clip.heightProperty().bind(heightProperty());
        setClip(clip);
    }

    /** @param window the window whose selections are drawn */
    public void setSignalWindow(SelectionDisplayHandler window) {
        this.window = window;
    }

    /**
     * Lets a drag of the primary mouse button draw the window's active selection, over the band
     * dragged on a frequency axis and over all frequencies on an amplitude axis.
     */
    public void enableMouseSelection() {
        addEventHandler(MouseEvent.MOUSE_PRESSED, e -> {
            requestFocus();
            // Synthesized presses, such as those from touch, pan instead.
            drawing = e.getButton() == MouseButton.PRIMARY && !e.isSynthesized();
            if (drawing) {
                pressX = e.getX();
                pressY = e.getY();
                select(e);
            }
        });
        addEventHandler(MouseEvent.MOUSE_DRAGGED, e -> {
            if (drawing) {
                select(e);
            }
            e.consume();
        });
        addEventHandler(MouseEvent.MOUSE_RELEASED, e -> drawing = false);
    }

    private void select(MouseEvent e) {
        double low = 0;
        double high = window.getNyquist();
        if (axisType == AxisType.FREQUENCY) {
            // Screen y grows downward, so the lower point gives the lower frequency.
            low = yAxis.getValueForDisplay(Math.max(pressY, e.getY())).doubleValue();
            high = yAxis.getValueForDisplay(Math.min(pressY, e.getY())).doubleValue();
        }
        window.updateActiveSelection(xAxis.getValueForDisplay(Math.min(pressX, e.getX())),
                xAxis.getValueForDisplay(Math.max(pressX, e.getX())), low, high, false);
    }

    /** @param visible whether the table selections are drawn */
    public void setViewsVisible(boolean visible) {
        viewsVisible = visible;
        redraw();
    }

    @Override
    public void changed(ObservableValue<? extends EventDefinition> observable, EventDefinition oldValue,
                        EventDefinition newValue) {
        activeSelection = newValue;
        // Only the active selection is drawn anew: a drawn selection may be the node that took the
        // press making this one, and the rest of that drag goes to it alone.
        getChildren().remove(activeRectangle);
        drawActiveSelection();
    }

    @Override
    public void onChanged(Change<? extends EventDefinition> change) {
        redraw();
    }

    /** Draws the selections anew, at the axes' current scale. */
    public void redraw() {
        getChildren().clear();
        if (viewsVisible && window != null) {
            for (List<EventDefinition> list : window.getSelectionLists()) {
                for (EventDefinition selection : list) {
                    Rectangle r = rectangle(selection, "selection");
                    r.setMouseTransparent(false);
                    // A right click opens the tables' menu; other presses reach the chart, which
                    // starts a new selection.
                    r.setOnMousePressed(e -> {
                        if (e.getButton() == MouseButton.SECONDARY) {
                            window.showSelectionMenu(selection, r, e.getScreenX(), e.getScreenY());
                            e.consume();
                        }
                    });
                    getChildren().add(r);
                }
            }
        }
        drawActiveSelection();
    }

    private void drawActiveSelection() {
        activeRectangle = activeSelection == null ? null : rectangle(activeSelection, "active-selection");
        if (activeRectangle != null) {
            getChildren().add(activeRectangle);
        }
    }

    private Rectangle rectangle(EventDefinition selection, String styleClass) {
        double x0 = xAxis.getDisplayPosition(selection.getMinTime());
        double x1 = xAxis.getDisplayPosition(selection.getMaxTime());
        double y0 = 0;
        double y1 = getHeight();
        if (axisType == AxisType.FREQUENCY) {
            y0 = yAxis.getDisplayPosition(selection.getHighFrequency());
            y1 = yAxis.getDisplayPosition(selection.getLowFrequency());
        }
        Rectangle r = new Rectangle(x0, y0, Math.max(1, x1 - x0), Math.max(1, y1 - y0));
        r.getStyleClass().add(styleClass);
        // Drawn selections must not catch the presses that start a new one.
        r.setMouseTransparent(true);
        return r;
    }
}
