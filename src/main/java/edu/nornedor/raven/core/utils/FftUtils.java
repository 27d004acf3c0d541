package edu.nornedor.raven.core.utils;

import javafx.collections.ObservableFloatArray;

/**
 * Window functions for spectra, and resizing of spectral images.
 */
public final class FftUtils {

    private FftUtils() {
    }

    /** The window functions offered for spectra. */
    public enum Window {
        /** Hann window. */
        HANN("Hann"),
        /** Hamming window. */
        HAMMING("Hamming"),
        /** Blackman window. */
        BLACKMAN("Blackman"),
        /** No tapering. */
        RECTANGULAR("Rectangular");

        private final String value;

        Window(String value) {
            this.value = value;
        }

        /** @return the name shown to the user */
        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Scales part of an image to a new size by nearest neighbour.
     *
     * @param data      the source, stored column by column, {@code bins} values a column
     * @param srcX      first source column, may be fractional
     * @param srcY      first source row, counted from index 0 of a column
     * @param srcWidth  source columns to show
     * @param srcHeight source rows to show
     * @param bins      values in one source column
     * @param dstWidth  width of the result
     * @param dstHeight height of the result
     * @return the result, row by row
     */
    public static float[] resizePixels_NN_float_CM(ObservableFloatArray data, double srcX, double srcY,
                                                   double srcWidth, double srcHeight, int bins,
                                                   int dstWidth, int dstHeight) {
        throw new UnsupportedOperationException("[ltsa]");
    }
}
