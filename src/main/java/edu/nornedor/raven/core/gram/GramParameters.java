package edu.nornedor.raven.core.gram;

import edu.nornedor.raven.core.utils.FftUtils;

import java.util.Objects;

/**
 * Parameters of a spectrogram: window type, window size, DFT size and the overlap of successive
 * windows. Two are equal when all four are, so an unchanged set needs no new computation.
 */
public class GramParameters {

    private FftUtils.Window window = FftUtils.Window.HANN;
    private int windowSize = 512;
    private int dftSize = 512;
    private int overlapPercent = 50;

    /** The defaults: Hann, 512 samples, DFT of 512, 50 % overlap. */
    public GramParameters() {
    }

    /**
     * @param window         the window function
     * @param windowSize     samples a window
     * @param dftSize        points of the DFT, a power of two at least the window size
     * @param overlapPercent how much successive windows overlap, 0 to 99
     */
    public GramParameters(FftUtils.Window window, int windowSize, int dftSize, int overlapPercent) {
        this.window = window;
        this.windowSize = windowSize;
        this.dftSize = dftSize;
        this.overlapPercent = overlapPercent;
    }

    /** @return the window function */
    public FftUtils.Window getWindow() {
        return window;
    }

    /** @return samples a window */
    public int getWindowSize() {
        return windowSize;
    }

    /** @return points of the DFT */
    public int getDftSize() {
        return dftSize;
    }

    /** @return how much successive windows overlap, in percent */
    public int getOverlapPercent() {
        return overlapPercent;
    }

    /** @return samples between the starts of successive windows, at least 1 */
    public int getHopSize() {
        return Math.max(1, windowSize * (100 - overlapPercent) / 100);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GramParameters)) {
            return false;
        }
        GramParameters p = (GramParameters) o;
        return window == p.window && windowSize == p.windowSize && dftSize == p.dftSize
                && overlapPercent == p.overlapPercent;
    }

    @Override
    public int hashCode() {
        return Objects.hash(window, windowSize, dftSize, overlapPercent);
    }

    @Override
    public String toString() {
        return "GramParameters[" + window.getValue() + ", window " + windowSize + ", dft " + dftSize
                + ", overlap " + overlapPercent + " %]";
    }
}
