package edu.nornedor.raven.core.view;

import edu.nornedor.raven.core.utils.FftUtils;

/**
 * Parameters of a long-term spectral average: what the user asks for (time and frequency
 * resolution, window, frequency axis) and what generation derives from them for a signal.
 */
public class LtsaParams implements Cloneable {

    private double timeResolution = 5;
    private double frequencyResolution = 10;
    private boolean hybridMilliDecades;
    private FftUtils.Window window = FftUtils.Window.HANN;
    private int windowSize = 1;
    private int dftSize = 1;
    private int hopSize = 1;
    private int numAverages = 1;
    private int bins = 1;

    @Override
    public LtsaParams clone() {
        try {
            return (LtsaParams) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** @return seconds a frame */
    public double getTimeResolution() {
        return timeResolution;
    }

    /** @param timeResolution seconds a frame */
    public void setTimeResolution(double timeResolution) {
        this.timeResolution = timeResolution;
    }

    /** @return the wanted frequency resolution, Hz */
    public double getFrequencyResolution() {
        return frequencyResolution;
    }

    /** @param frequencyResolution the wanted frequency resolution, Hz */
    public void setFrequencyResolution(double frequencyResolution) {
        this.frequencyResolution = frequencyResolution;
    }

    /** @return true for hybrid millidecade bands, false for linear bins */
    public boolean isHybrid_milliDecades() {
        return hybridMilliDecades;
    }

    /** @param hybrid true for hybrid millidecade bands, false for linear bins */
    public void setHybrid_milliDecades(boolean hybrid) {
        this.hybridMilliDecades = hybrid;
    }

    /** @return the window function */
    public FftUtils.Window getWindow() {
        return window;
    }

    /** @param window the window function */
    public void setWindow(FftUtils.Window window) {
        this.window = window;
    }

    /** @return samples a window */
    public int getWindowSize() {
        return windowSize;
    }

    /** @return points of the DFT, a power of two */
    public int getDftSize() {
        return dftSize;
    }

    /** @return samples between the starts of two windows */
    public int getHopSize() {
        return hopSize;
    }

    /** @return windows averaged into one frame */
    public int getNumAverages() {
        return numAverages;
    }

    /** @return values a frame */
    public int getBins() {
        return bins;
    }

    @Override
    public String toString() {
        return "LtsaParams[time " + timeResolution + " s, freq " + frequencyResolution + " Hz, "
                + (hybridMilliDecades ? "hybrid millidecades" : "linear") + ", " + window.getValue()
                + ", window " + windowSize + ", dft " + dftSize + ", hop " + hopSize
                + ", averages " + numAverages + ", bins " + bins + "]";
    }
}
