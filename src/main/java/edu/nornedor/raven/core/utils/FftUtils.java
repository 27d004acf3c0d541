package edu.nornedor.raven.core.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.collections.ObservableFloatArray;

import org.jtransforms.fft.DoubleFFT_1D;

/**
 * Window functions and power spectra for the LTSA and the spectrogram, and resizing of
 * spectral images.
 */
public final class FftUtils {

    /** Levels are floored here, so that silence gives a finite level in dB. */
    private static final double MIN_POWER = 1e-20;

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

        /**
         * @param size samples in a window
         * @return the window's coefficients
         */
        public double[] coefficients(int size) {
            double[] w = new double[size];
            for (int i = 0; i < size; i++) {
                double x = size > 1 ? 2 * Math.PI * i / (size - 1) : 0;
                switch (this) {
                    case HANN: w[i] = 0.5 - 0.5 * Math.cos(x); break;
                    case HAMMING: w[i] = 0.54 - 0.46 * Math.cos(x); break;
                    case BLACKMAN: w[i] = 0.42 - 0.5 * Math.cos(x) + 0.08 * Math.cos(2 * x); break;
                    default: w[i] = 1;
                }
            }
            return w;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Adds the power spectrum of one windowed stretch of samples to a sum. The power is scaled so
     * that the bins add up to the mean square of the samples (a full-scale sine gives 0.5, -3 dB),
     * so that bins can be summed into bands.
     *
     * @param samples where the stretch is
     * @param offset  its first sample
     * @param window  the window coefficients; the stretch is as long as the window
     * @param fft     a transform of the DFT size, at least the window's size
     * @param work    scratch space of the DFT size
     * @param sum     receives the power of bins 0 up to half the DFT size (excluded)
     */
    public static void addPowerSpectrum(float[] samples, int offset, double[] window, DoubleFFT_1D fft,
                                        double[] work, double[] sum) {
        double energy = 0;
        for (int i = 0; i < window.length; i++) {
            work[i] = samples[offset + i] * window[i];
            energy += window[i] * window[i];
        }
        Arrays.fill(work, window.length, work.length, 0);
        fft.realForward(work);
        // Parseval: the bins of one side, doubled, hold the windowed energy times the DFT size.
        double scale = 2 / (work.length * energy);
        sum[0] += work[0] * work[0] * scale / 2;
        for (int k = 1; k < sum.length; k++) {
            sum[k] += (work[2 * k] * work[2 * k] + work[2 * k + 1] * work[2 * k + 1]) * scale;
        }
    }

    /**
     * @param power a power
     * @return the power in dB, floored for silence
     */
    public static float toDb(double power) {
        return (float) (10 * Math.log10(Math.max(power, MIN_POWER)));
    }

    /**
     * Hybrid millidecade bands over the bins of a spectrum: the bins themselves up to where a
     * millidecade grows wider than a bin (about 434 bins up), millidecades above that.
     *
     * @param bins     bins of the spectrum
     * @param binWidth Hz a bin
     * @return the first bin of each band, and last the number of bins, so band b covers bins
     *         {@code [starts[b], starts[b + 1])}
     */
    public static int[] hybridMillidecadeBandStarts(int bins, double binWidth) {
        // A millidecade at f is f * (10^0.0005 - 10^-0.0005) wide, which is one bin at this bin.
        final int crossover = (int) Math.ceil(1 / (Math.pow(10, 0.0005) - Math.pow(10, -0.0005)));
        List<Integer> starts = new ArrayList<>();
        for (int k = 0; k < Math.min(crossover, bins); k++) {
            starts.add(k);
        }
        // Millidecade edges lie at 10^((i + 0.5) / 1000) Hz; bands that hold no bin are left out.
        int i = (int) Math.ceil(1000 * Math.log10(crossover * binWidth) - 0.5);
        for (int k = crossover; k < bins; i++) {
            int end = (int) Math.ceil(Math.pow(10, (i + 0.5) / 1000) / binWidth);
            if (end > k) {
                starts.add(k);
                k = end;
            }
        }
        starts.add(bins);
        return starts.stream().mapToInt(Integer::intValue).toArray();
    }

    /**
     * Scales part of an image to a new size by nearest neighbour.
     *
     * @param data      the source, stored column by column, {@code bins} values a column, the
     *                  first value of a column at its top
     * @param srcX      first source column, may be fractional
     * @param srcY      first source row, counted from the top of a column
     * @param srcWidth  source columns to show
     * @param srcHeight source rows to show
     * @param bins      values in one source column
     * @param dstWidth  width of the result
     * @param dstHeight height of the result
     * @return the result, row by row from the top; NaN where no source column is
     */
    public static float[] resizePixels_NN_float_CM(ObservableFloatArray data, double srcX, double srcY,
                                                   double srcWidth, double srcHeight, int bins,
                                                   int dstWidth, int dstHeight) {
        float[] result = new float[dstWidth * dstHeight];
        int columns = data.size() / bins;
        for (int x = 0; x < dstWidth; x++) {
            int column = (int) Math.floor(srcX + (x + 0.5) * srcWidth / dstWidth);
            for (int y = 0; y < dstHeight; y++) {
                int row = Math.min(bins - 1, Math.max(0, (int) Math.floor(srcY + (y + 0.5) * srcHeight / dstHeight)));
                result[y * dstWidth + x] = column >= 0 && column < columns ? data.get(column * bins + row) : Float.NaN;
            }
        }
        return result;
    }
}
