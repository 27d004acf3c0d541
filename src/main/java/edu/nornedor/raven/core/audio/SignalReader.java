package edu.nornedor.raven.core.audio;

import java.io.IOException;

/**
 * Reads a signal's samples in order, across its files, as floats from -1 to 1.
 */
public class SignalReader implements AutoCloseable {

    /**
     * Reads the next samples.
     *
     * @param count    samples a channel to read
     * @param channels the channels to read, numbered from 1; channel {@code channels[i]} goes to
     *                 {@code dest[i]}
     * @param dest     receives the samples
     * @param offset   index in each {@code dest[i]} of the first sample
     * @return samples read a channel, fewer than count at the end of the signal
     * @throws IOException when a file cannot be read
     */
    public int readData(int count, int[] channels, float[][] dest, int offset) throws IOException {
        throw new UnsupportedOperationException("[signal]");
    }

    @Override
    public void close() throws IOException {
        throw new UnsupportedOperationException("[signal]");
    }
}
