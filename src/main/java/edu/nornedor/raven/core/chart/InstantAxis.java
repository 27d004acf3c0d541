package edu.nornedor.raven.core.chart;

import java.time.Instant;
import java.util.List;

import javafx.scene.chart.ValueAxis;

/**
 * A time axis whose values are nanoseconds after a reference instant and whose tick labels are
 * clock times (UTC).
 */
public class InstantAxis extends ValueAxis<Long> {

    /** @param reference the instant that value 0 stands for */
    public InstantAxis(Instant reference) {
        throw new UnsupportedOperationException("[window]");
    }

    /** @param reference the instant that value 0 stands for */
    public void setReference(Instant reference) {
        throw new UnsupportedOperationException("[window]");
    }

    @Override
    protected List<Long> calculateMinorTickMarks() {
        throw new UnsupportedOperationException("[window]");
    }

    @Override
    protected void setRange(Object range, boolean animate) {
        throw new UnsupportedOperationException("[window]");
    }

    @Override
    protected Object getRange() {
        throw new UnsupportedOperationException("[window]");
    }

    @Override
    protected List<Long> calculateTickValues(double length, Object range) {
        throw new UnsupportedOperationException("[window]");
    }

    @Override
    protected String getTickMarkLabel(Long value) {
        throw new UnsupportedOperationException("[window]");
    }
}
