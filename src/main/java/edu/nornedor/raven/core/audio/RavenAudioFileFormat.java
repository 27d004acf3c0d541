package edu.nornedor.raven.core.audio;

/**
 * The format of one sound file: sample rate, channels, bits a sample and length in frames.
 */
public class RavenAudioFileFormat {

    private final double sampleRate;
    private final int numChannels;
    private final int bitsPerSample;
    private final long frameCount;

    /**
     * @param sampleRate    samples a second
     * @param numChannels   channels
     * @param bitsPerSample bits a sample
     * @param frameCount    samples a channel
     */
    public RavenAudioFileFormat(double sampleRate, int numChannels, int bitsPerSample, long frameCount) {
        this.sampleRate = sampleRate;
        this.numChannels = numChannels;
        this.bitsPerSample = bitsPerSample;
        this.frameCount = frameCount;
    }

    /** @return samples a second */
    public double getSampleRate() {
        return sampleRate;
    }

    /** @return channels */
    public int getNumChannels() {
        return numChannels;
    }

    /** @return bits a sample, as decoded */
    public int getBitsPerSample() {
        return bitsPerSample;
    }

    /** @return samples a channel in the whole file */
    public long getFrameCount() {
        return frameCount;
    }
}
