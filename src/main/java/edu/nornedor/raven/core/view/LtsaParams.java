package edu.nornedor.raven.core.view;

import edu.nornedor.raven.core.utils.FftUtils;

import java.util.Arrays;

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

    /**
     * Derives the window size, DFT size, hop size, averages and bins from the resolutions the
     * user asked for. Windows overlap by half; the DFT size is the power of two that holds a window.
     *
     * @param sampleRate the signal's sample rate
     */
    public void derive(double sampleRate) {
        windowSize = (int) Math.max(2, Math.round(sampleRate / frequencyResolution));
        dftSize = Integer.highestOneBit(windowSize - 1) * 2;
        hopSize = windowSize / 2;
        numAverages = (int) Math.max(1, Math.round(timeResolution * sampleRate / hopSize));
        bins = hybridMilliDecades ? getBandStarts(sampleRate).length - 1 : dftSize / 2;
    }

    /**
     * @param sampleRate the signal's sample rate
     * @return the first DFT bin of each frequency band, and last the number of DFT bins
     */
    public int[] getBandStarts(double sampleRate) {
        if (hybridMilliDecades) {
            return FftUtils.hybridMillidecadeBandStarts(dftSize / 2, sampleRate / dftSize);
        }
        int[] starts = new int[dftSize / 2 + 1];
        Arrays.setAll(starts, k -> k);
        return starts;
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
    public boolean isHybridMilliDecades() {
        return hybridMilliDecades;
    }

    /** @param hybrid true for hybrid millidecade bands, false for linear bins */
    public void setHybridMilliDecades(boolean hybrid) {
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
