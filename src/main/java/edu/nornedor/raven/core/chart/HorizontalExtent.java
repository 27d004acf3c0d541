package edu.nornedor.raven.core.chart;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.LongBinding;
import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleLongProperty;

/**
 * A range of samples, from start (included) to end (excluded), as shown along a chart's time axis.
 */
public class HorizontalExtent {

    private final LongProperty start = new SimpleLongProperty(this, "start");
    private final LongProperty end = new SimpleLongProperty(this, "end");
    private final LongBinding span = Bindings.createLongBinding(() -> getEnd() - getStart(), start, end);

    /** An empty extent at sample 0. */
    public HorizontalExtent() {
    }

    /**
     * @param start first sample
     * @param end   sample after the last one
     */
    public HorizontalExtent(long start, long end) {
        setStart(start);
        setEnd(end);
    }

    /** @return the first sample */
    public long getStart() {
        return start.get();
    }

    /** @param value the first sample */
    public void setStart(long value) {
        start.set(value);
    }

    /** @return the sample after the last one */
    public long getEnd() {
        return end.get();
    }

    /** @param value the sample after the last one */
    public void setEnd(long value) {
        end.set(value);
    }

    /** @return the number of samples, end minus start */
    public long getSpan() {
        return span.get();
    }

    /** @return the span, kept up to date as start and end change */
    public LongBinding spanProperty() {
        return span;
    }

    /** @return the sample in the middle, rounded down */
    public long getCenter() {
        return getStart() + getSpan() / 2;
    }

    @Override
    public String toString() {
        return "HorizontalExtent[" + getStart() + ", " + getEnd() + ")";
    }
}
