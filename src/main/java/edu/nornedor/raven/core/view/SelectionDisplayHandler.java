package edu.nornedor.raven.core.view;

import edu.nornedor.raven.core.audio.SignalSource;
import edu.nornedor.raven.core.chart.EventDefinition;
import edu.nornedor.raven.core.chart.HorizontalExtent;
import edu.nornedor.raven.core.chart.SignalChart;
import edu.nornedor.raven.core.chart.VerticalExtent;
import edu.nornedor.raven.core.table.EventTabPaneController;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.collections.ObservableList;
import javafx.geometry.Orientation;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.ScrollBar;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

/**
 * Base of the windows that show a signal in charts: the visible extents and their scrollbars,
 * zooming, and the active selection with the event tables it is committed to.
 */
public abstract class SelectionDisplayHandler {

    /** The signal shown, or null. */
    protected SignalSource signal;

    /** The visible samples, shared by every chart of the window. */
    protected final HorizontalExtent visibleSampleExtent = new HorizontalExtent();

    /** The visible part of the vertical range, -1 to 1. */
    protected final VerticalExtent visibleVerticalExtent = new VerticalExtent();

    /** The pointer in scene coordinates, or null when it is outside the charts. */
    protected Point2D mouseLocation;

    /** The selection lists of the event tables, drawn by every chart. */
    protected final List<ObservableList<EventDefinition>> selectionLists = new ArrayList<>();

    /** Told of each change of the active selection. */
    protected final List<ChangeListener<? super EventDefinition>> activeSelectionListeners = new ArrayList<>();

    /** The event tables that selections are committed to, or null. */
    protected EventTabPaneController selectionController;

    private final ArrayList<SignalChart<Long, Number>> signalCharts = new ArrayList<>();
    private final ScrollBar horizontalScrollbar = new ScrollBar();
    private final ScrollBar verticalScrollbar = new ScrollBar();
    private Instant reference = Instant.EPOCH;
    private EventDefinition activeSelection;

    /** @param reference the time that sample 0 stands for */
    public void setSignalReference(Instant reference) {
        this.reference = reference;
    }

    /** @return the time that sample 0 stands for */
    public Instant getReference() {
        return reference;
    }

    /** @return the window's charts, top to bottom */
    public ArrayList<SignalChart<Long, Number>> getSignalCharts() {
        return signalCharts;
    }

    /** Creates the scrollbars and makes them move the visible extents. */
    protected void setUpScrollbars() {
        horizontalScrollbar.setMaxWidth(Double.MAX_VALUE);
        GridPane.setHgrow(horizontalScrollbar, Priority.ALWAYS);
        verticalScrollbar.setOrientation(Orientation.VERTICAL);
        verticalScrollbar.setMaxHeight(Double.MAX_VALUE);
        GridPane.setVgrow(verticalScrollbar, Priority.ALWAYS);
        // The horizontal value is the visible centre in samples, so it cannot come nearer to 0
        // than half the span. The vertical value is the centre negated, as a vertical scrollbar
        // has its minimum at the top and high frequencies are shown there.
        horizontalScrollbar.minProperty().bind(visibleSampleExtent.spanProperty().divide(2.0));
        // In samples too, so that an arrow moves a tenth of the view and the track a whole view.
        horizontalScrollbar.unitIncrementProperty().bind(visibleSampleExtent.spanProperty().divide(10.0));
        horizontalScrollbar.blockIncrementProperty().bind(visibleSampleExtent.spanProperty());
        verticalScrollbar.setMin(-1);
        verticalScrollbar.setMax(1);
        verticalScrollbar.setVisibleAmount(visibleVerticalExtent.getSpan());
        horizontalScrollbar.valueProperty().addListener((o, oldValue, center) -> {
            long span = visibleSampleExtent.getSpan();
            long start = Math.max(0, Math.min(Math.round(center.doubleValue() - span / 2.0), getSampleSize() - span));
            visibleSampleExtent.setStart(start);
            visibleSampleExtent.setEnd(start + span);
            updateVisibleRange();
        });
        verticalScrollbar.valueProperty().addListener((o, oldValue, value) -> {
            double span = visibleVerticalExtent.getSpan();
            double low = Math.max(-1, Math.min(-value.doubleValue() - span / 2, 1 - span));
            visibleVerticalExtent.setLow(low);
            visibleVerticalExtent.setHigh(low + span);
            updateVisibleRange();
        });
    }

    /** @return the scrollbar that pans in time */
    public ScrollBar getHorizontalScrollbar() {
        return horizontalScrollbar;
    }

    /** @return the scrollbar that pans the vertical range */
    public ScrollBar getVerticalScrollbar() {
        return verticalScrollbar;
    }

    /** @param center the sample to show in the middle */
    public void setHorizontalScrollPosition(double center) {
        horizontalScrollbar.setValue(center);
    }

    /** @param center the middle of the vertical range to show, -1 to 1 */
    public void setVerticalScrollPosition(double center) {
        verticalScrollbar.setVisibleAmount(visibleVerticalExtent.getSpan());
        verticalScrollbar.setValue(-center);
    }

    /** @param factor above 1 zooms in, below 1 out, about the centre */
    public void zoomX(double factor) {
        long total = getSampleSize();
        long span = Math.max(1, Math.min(Math.round(visibleSampleExtent.getSpan() / factor), total));
        showSamples(Math.round(visibleSampleExtent.getStart() + visibleSampleExtent.getSpan() / 2.0 - span / 2.0),
                span);
    }

    /** @param factor above 1 zooms in, below 1 out, about the centre */
    public void zoomY(double factor) {
        double span = Math.min(2, visibleVerticalExtent.getSpan() / factor);
        double low = (visibleVerticalExtent.getLow() + visibleVerticalExtent.getHigh()) / 2 - span / 2;
        showVerticalRange(low, span);
    }

    /**
     * Sets the active selection, the one drawn while the user drags.
     *
     * @param minTime       start, nanoseconds after the reference
     * @param maxTime       end, nanoseconds after the reference
     * @param lowFrequency  bottom of the band, Hz
     * @param highFrequency top of the band, Hz
     * @param commit        whether to commit it to the current table at once
     */
    public void updateActiveSelection(long minTime, long maxTime, double lowFrequency, double highFrequency,
                                      boolean commit) {
        setActiveSelection(new EventDefinition(Math.min(minTime, maxTime), Math.max(minTime, maxTime),
                Math.min(lowFrequency, highFrequency), Math.max(lowFrequency, highFrequency)));
        if (commit) {
            commitSelection();
        }
    }

    /** @return the active selection, or null */
    public EventDefinition getActiveSelection() {
        return activeSelection;
    }

    /** @param selection the selection to show, band included; null does nothing */
    public void zoomToSelection(EventDefinition selection) {
        if (selection == null) {
            return;
        }
        long start = Math.round(selection.getMinTime() * getSampleRate() / 1E9);
        long end = Math.round(selection.getMaxTime() * getSampleRate() / 1E9);
        showSamples(start, Math.max(1, end - start));
        // A band as wide as the whole range, such as one drawn on the waveform, leaves the
        // vertical range as it is.
        double low = selection.getLowFrequency() / getNyquist() * 2 - 1;
        double high = selection.getHighFrequency() / getNyquist() * 2 - 1;
        if (high > low && high - low < 2) {
            showVerticalRange(low, high - low);
        }
    }

    /** @param selection the stretch to show */
    public void setVisibleExtentToSelection(EventDefinition selection) {
        // The window holds only the selected stretch, which starts at sample 0.
        showSamples(0, Math.round((selection.getMaxTime() - selection.getMinTime()) * getSampleRate() / 1E9));
    }

    /** Forgets the active selection. */
    public void clearSelection() {
        setActiveSelection(null);
    }

    /** Adds the active selection to the current event table. */
    public void commitSelection() {
        if (activeSelection != null && selectionController != null) {
            // Once in a table it is drawn as a committed selection, no longer as the active one.
            selectionController.getCurrentTable().getSelectionList().add(activeSelection);
            setActiveSelection(null);
        }
    }

    /** Removes the active selection from the tables and forgets it. */
    public void deleteActiveSelection() {
        if (activeSelection != null) {
            selectionLists.forEach(list -> list.remove(activeSelection));
            setActiveSelection(null);
        }
    }

    /** @param listener told of each change of the active selection */
    public void addSelectionListener(ChangeListener<? super EventDefinition> listener) {
        activeSelectionListeners.add(listener);
    }

    /** @param controller the event tables that selections are committed to */
    public void setSelectionController(EventTabPaneController controller) {
        selectionController = controller;
    }

    /** @return the visible samples */
    public HorizontalExtent getVisibleSampleExtent() {
        return visibleSampleExtent;
    }

    /** @return the selection lists of the event tables */
    public List<ObservableList<EventDefinition>> getSelectionLists() {
        return selectionLists;
    }

    /** @param list a table's selections, to be drawn by every chart */
    public void addSelectionList(ObservableList<EventDefinition> list) {
        selectionLists.add(list);
        // Drawn at once, as an opened table holds selections before any change is heard.
        getSignalCharts().forEach(chart -> {
            list.addListener(chart.getChart().getSelectionArea());
            chart.getChart().getSelectionArea().redraw();
        });
    }

    /** @param list a table's selections, no longer drawn */
    public void removeSelectionList(ObservableList<EventDefinition> list) {
        selectionLists.remove(list);
        getSignalCharts().forEach(chart -> {
            list.removeListener(chart.getChart().getSelectionArea());
            chart.getChart().getSelectionArea().redraw();
        });
    }

    /**
     * Opens the tables' menu for a drawn selection.
     *
     * @param selection the selection
     * @param anchor    the node it is drawn as
     * @param screenX   where the menu opens
     * @param screenY   where the menu opens
     */
    public void showSelectionMenu(EventDefinition selection, Node anchor, double screenX, double screenY) {
        if (selectionController != null) {
            selectionController.getSelectionMenu(selection).show(anchor, screenX, screenY);
        }
    }

    /**
     * Shows the given samples, kept inside the signal, and moves the scrollbar with them.
     *
     * @param start first sample
     * @param span  number of samples
     */
    protected void showSamples(long start, long span) {
        span = Math.min(span, getSampleSize());
        start = Math.max(0, Math.min(start, getSampleSize() - span));
        visibleSampleExtent.setStart(start);
        visibleSampleExtent.setEnd(start + span);
        setHorizontalScrollPosition(start + span / 2.0);
        updateVisibleRange();
    }

    private void showVerticalRange(double low, double span) {
        low = Math.max(-1, Math.min(low, 1 - span));
        visibleVerticalExtent.setLow(low);
        visibleVerticalExtent.setHigh(low + span);
        setVerticalScrollPosition(low + span / 2);
        updateVisibleRange();
    }

    private void setActiveSelection(EventDefinition selection) {
        EventDefinition old = activeSelection;
        activeSelection = selection;
        for (ChangeListener<? super EventDefinition> listener : activeSelectionListeners) {
            listener.changed(null, old, selection);
        }
    }

    /** Gives the keyboard focus to the charts. */
    public abstract void activateChartPane();

    /** @param signal the signal to show */
    public abstract void setSignalSource(SignalSource signal);

    /** Hands the visible extents to every chart. */
    public abstract void updateVisibleRange();

    /** @return samples per second */
    public abstract double getSampleRate();

    /** @return the number of samples in the signal */
    public abstract long getTotalSignalSpan();

    /** @return half the sample rate, Hz */
    public abstract int getNyquist();

    /** @param visible whether the tables' selections are drawn */
    public abstract void setSelectionsVisible(boolean visible);

    /** @return the signal shown, or null */
    public abstract SignalSource getSignalSource();

    /** @return the number of samples the visible extent may span */
    protected abstract long getSampleSize();
}
