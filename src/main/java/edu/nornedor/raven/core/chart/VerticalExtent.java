package edu.nornedor.raven.core.chart;

/**
 * The visible part of a chart's vertical axis, from -1 (the bottom of the full range) to 1 (its
 * top). A waveform reads it as amplitude, a spectrogram as a share of the Nyquist range.
 */
public class VerticalExtent {

    private double low = -1;
    private double high = 1;

    /** @return the bottom, -1 to 1 */
    public double getLow() {
        return low;
    }

    /** @param low the bottom, -1 to 1 */
    public void setLow(double low) {
        this.low = low;
    }

    /** @return the top, -1 to 1 */
    public double getHigh() {
        return high;
    }

    /** @param high the top, -1 to 1 */
    public void setHigh(double high) {
        this.high = high;
    }

    /** @return high minus low */
    public double getSpan() {
        return high - low;
    }
}
