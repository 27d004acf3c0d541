package edu.nornedor.raven.core.chart;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.scene.chart.ValueAxis;

/**
 * A time axis whose values are nanoseconds after a reference instant and whose tick labels are
 * clock times (UTC).
 */
public class InstantAxis extends ValueAxis<Long> {

    private static final long MS = 1_000_000L;
    private static final long S = 1000 * MS;
    private static final long MIN = 60 * S;
    private static final long H = 60 * MIN;
    private static final long DAY = 24 * H;

    /** Tick spacings to choose from, so that ticks fall on round clock times. */
    private static final long[] TICK_UNITS = {
        MS, 2 * MS, 5 * MS, 10 * MS, 20 * MS, 50 * MS, 100 * MS, 200 * MS, 500 * MS,
        S, 2 * S, 5 * S, 10 * S, 15 * S, 30 * S, MIN, 2 * MIN, 5 * MIN, 10 * MIN, 15 * MIN, 30 * MIN,
        H, 2 * H, 3 * H, 6 * H, 12 * H, DAY, 2 * DAY, 5 * DAY, 10 * DAY
    };

    /** The least room between two labelled ticks, in pixels. */
    private static final double MIN_TICK_SPACING = 90;

    private static final DateTimeFormatter MILLIS = DateTimeFormatter.ofPattern("HH:mm:ss.SSS").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter SECONDS = DateTimeFormatter.ofPattern("HH:mm:ss").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd").withZone(ZoneOffset.UTC);

    private Instant reference;
    private long tickUnit = S;

    /** @param reference the instant that value 0 stands for */
    public InstantAxis(Instant reference) {
        this.reference = reference;
        setAutoRanging(false);
        setMinorTickVisible(false);
    }

    /** @param reference the instant that value 0 stands for */
    public void setReference(Instant reference) {
        this.reference = reference;
        invalidateRange();
        requestAxisLayout();
    }

    @Override
    public Long toRealValue(double value) {
        // ValueAxis would give a Double here, which is no Long.
        return Math.round(value);
    }

    @Override
    protected List<Long> calculateMinorTickMarks() {
        return Collections.emptyList();
    }

    @Override
    protected void setRange(Object range, boolean animate) {
        double[] r = (double[]) range;
        setLowerBound(r[0]);
        setUpperBound(r[1]);
        currentLowerBound.set(r[0]);
        setScale(r[2]);
    }

    @Override
    protected Object getRange() {
        double length = getSide() != null && getSide().isVertical() ? getHeight() : getWidth();
        return new double[] {getLowerBound(), getUpperBound(),
            calculateNewScale(length, getLowerBound(), getUpperBound())};
    }

    @Override
    protected List<Long> calculateTickValues(double length, Object range) {
        double[] r = (double[]) range;
        List<Long> ticks = new ArrayList<>();
        if (length <= 0 || r[1] <= r[0]) {
            return ticks;
        }
        double nanosPerPixel = (r[1] - r[0]) / length;
        tickUnit = TICK_UNITS[TICK_UNITS.length - 1];
        for (long unit : TICK_UNITS) {
            if (unit / nanosPerPixel >= MIN_TICK_SPACING) {
                tickUnit = unit;
                break;
            }
        }
        // Ticks sit on whole multiples of the unit in clock time, not counted from the reference.
        long referenceNanos = reference.getEpochSecond() * S + reference.getNano();
        long first = Math.floorDiv(referenceNanos + (long) Math.ceil(r[0]) + tickUnit - 1, tickUnit) * tickUnit
                - referenceNanos;
        for (long t = first; t <= r[1]; t += tickUnit) {
            ticks.add(t);
        }
        return ticks;
    }

    @Override
    protected String getTickMarkLabel(Long value) {
        Instant time = reference.plusNanos(value);
        if (tickUnit >= DAY || time.getEpochSecond() % (DAY / S) == 0 && time.getNano() == 0) {
            // Midnight shows the date, so a long axis tells which day it is.
            return DATE.format(time);
        }
        return (tickUnit < S ? MILLIS : SECONDS).format(time);
    }
}
