package edu.nornedor.raven.core.gram;

/**
 * Parameters of a spectrogram: window type, window size, DFT size and overlap.
 */
public class GramParameters {

    @Override
    public boolean equals(Object o) {
        throw new UnsupportedOperationException("[spectrogram]");
    }

    @Override
    public int hashCode() {
        throw new UnsupportedOperationException("[spectrogram]");
    }
}
