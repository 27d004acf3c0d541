package edu.nornedor.raven.core.audio;

/**
 * The format of one sound file: sample rate, channels, bits a sample and length in frames.
 */
public class RavenAudioFileFormat {

    /**
     * @param sampleRate    samples a second
     * @param numChannels   channels
     * @param bitsPerSample bits a sample
     * @param frameCount    samples a channel
     */
    public RavenAudioFileFormat(double sampleRate, int numChannels, int bitsPerSample, long frameCount) {
        throw new UnsupportedOperationException("[signal]");
    }

    /** @return samples a second */
    public double getSampleRate() {
        throw new UnsupportedOperationException("[signal]");
    }

    /** @return channels */
    public int getNumChannels() {
        throw new UnsupportedOperationException("[signal]");
    }
}
