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
import javafx.geometry.Point2D;
import javafx.scene.control.ScrollBar;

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

    private final ArrayList<SignalChart<Long, Number>> signalCharts = new ArrayList<>();

    /** @param reference the time that sample 0 stands for */
    public void setSignalReference(Instant reference) {
        throw new UnsupportedOperationException("[window]");
    }

    /** @return the time that sample 0 stands for */
    public Instant getReference() {
        throw new UnsupportedOperationException("[window]");
    }

    /** @return the window's charts, top to bottom */
    public ArrayList<SignalChart<Long, Number>> getSignalCharts() {
        return signalCharts;
    }

    /** Creates the scrollbars and makes them move the visible extents. */
    protected void setUpScrollbars() {
        throw new UnsupportedOperationException("[window]");
    }

    /** @return the scrollbar that pans in time */
    public ScrollBar getHorizontalScrollbar() {
        throw new UnsupportedOperationException("[window]");
    }

    /** @return the scrollbar that pans the vertical range */
    public ScrollBar getVerticalScrollbar() {
        throw new UnsupportedOperationException("[window]");
    }

    /** @param center the sample to show in the middle */
    public void setHorizontalScrollPosition(double center) {
        throw new UnsupportedOperationException("[window]");
    }

    /** @param center the middle of the vertical range to show, -1 to 1 */
    public void setVerticalScrollPosition(double center) {
        throw new UnsupportedOperationException("[window]");
    }

    /** @param factor above 1 zooms in, below 1 out, about the centre */
    public void zoomX(double factor) {
        throw new UnsupportedOperationException("[window]");
    }

    /** @param factor above 1 zooms in, below 1 out, about the centre */
    public void zoomY(double factor) {
        throw new UnsupportedOperationException("[window]");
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
        throw new UnsupportedOperationException("[window]");
    }

    /** @return the active selection, or null */
    public EventDefinition getActiveSelection() {
        throw new UnsupportedOperationException("[window]");
    }

    /** @param selection the selection to show, band included; null does nothing */
    public void zoomToSelection(EventDefinition selection) {
        throw new UnsupportedOperationException("[window]");
    }

    /** @param selection the stretch to show */
    public void setVisibleExtentToSelection(EventDefinition selection) {
        throw new UnsupportedOperationException("[window]");
    }

    /** Forgets the active selection. */
    public void clearSelection() {
        throw new UnsupportedOperationException("[tables]");
    }

    /** Adds the active selection to the current event table. */
    public void commitSelection() {
        throw new UnsupportedOperationException("[tables]");
    }

    /** Removes the active selection from the tables and forgets it. */
    public void deleteActiveSelection() {
        throw new UnsupportedOperationException("[tables]");
    }

    /** @param listener told of each change of the active selection */
    public void addSelectionListener(ChangeListener<? super EventDefinition> listener) {
        throw new UnsupportedOperationException("[window]");
    }

    /** @param controller the event tables that selections are committed to */
    public void setSelectionController(EventTabPaneController controller) {
        throw new UnsupportedOperationException("[tables]");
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
