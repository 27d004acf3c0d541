package edu.nornedor.raven.core.chart;

import java.util.Objects;

/**
 * A selection: a stretch of time, in nanoseconds after the signal's reference time, and a band
 * of frequencies in Hz.
 */
public final class EventDefinition {

    private final long minTime;
    private final long maxTime;
    private final double lowFrequency;
    private final double highFrequency;

    /**
     * @param minTime       start, nanoseconds after the reference
     * @param maxTime       end, nanoseconds after the reference
     * @param lowFrequency  bottom of the band, Hz
     * @param highFrequency top of the band, Hz
     */
    public EventDefinition(long minTime, long maxTime, double lowFrequency, double highFrequency) {
        this.minTime = minTime;
        this.maxTime = maxTime;
        this.lowFrequency = lowFrequency;
        this.highFrequency = highFrequency;
    }

    /** @return start, nanoseconds after the reference */
    public long getMinTime() {
        return minTime;
    }

    /** @return end, nanoseconds after the reference */
    public long getMaxTime() {
        return maxTime;
    }

    /** @return bottom of the band, Hz */
    public double getLowFrequency() {
        return lowFrequency;
    }

    /** @return top of the band, Hz */
    public double getHighFrequency() {
        return highFrequency;
    }

    /** Equal when all four values are, so a selection drawn again over a committed one finds it. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EventDefinition)) {
            return false;
        }
        EventDefinition e = (EventDefinition) o;
        return minTime == e.minTime && maxTime == e.maxTime
                && lowFrequency == e.lowFrequency && highFrequency == e.highFrequency;
    }

    @Override
    public int hashCode() {
        return Objects.hash(minTime, maxTime, lowFrequency, highFrequency);
    }

    @Override
    public String toString() {
        return "EventDefinition[" + minTime + " ns - " + maxTime + " ns, " + lowFrequency + " Hz - " + highFrequency + " Hz]";
    }
}
