// STAND-IN for a sound device, which this machine lacks; not part of the program.
package edu.nornedor.raven.stubs;

import java.util.concurrent.atomic.AtomicLong;
import javax.sound.sampled.*;
import javax.sound.sampled.spi.MixerProvider;

/**
 * STAND-IN for a sound device, which this machine lacks; only on the class path through the
 * {@code stubs} Maven profile. A mixer whose SourceDataLine takes bytes at the real rate of its
 * format and discards them, counting them in {@link #bytesReceived()}.
 */
public class NullSoundDevice extends MixerProvider {

    /**
     * Provides one mixer with one kind of source line that plays nothing: written bytes fill a
     * buffer that drains at the format's byte rate, timed by System.nanoTime, and each accepted
     * byte is counted in RECEIVED.
     */
    private static final AtomicLong RECEIVED = new AtomicLong();
    private static final Mixer.Info INFO = new Mixer.Info("Null sound device", "stubs", "Discards sound", "1") { };
    private static final Line.Info LINE = new Line.Info(SourceDataLine.class);
    private final Mixer mixer = new NullMixer();

    /** @return bytes all its lines have taken */
    public static long bytesReceived() { return RECEIVED.get(); }

    public Mixer.Info[] getMixerInfo() { return new Mixer.Info[]{INFO}; }
    public Mixer getMixer(Mixer.Info i) {
        if (i != null && i != INFO) throw new IllegalArgumentException("Not " + INFO);
        return mixer;
    }

    /** Lines with no controls and no listeners. */
    abstract static class Bare implements Line {
        public Control[] getControls() { return new Control[0]; }
        public boolean isControlSupported(Control.Type t) { return false; }
        public Control getControl(Control.Type t) { throw new IllegalArgumentException("No controls"); }
        /**
         * Listeners are dropped, so no OPEN, START, STOP or CLOSE events arrive, unlike real Java
         * Sound lines.
         */
        public void addLineListener(LineListener l) { }
        public void removeLineListener(LineListener l) { }
    }

    static class NullMixer extends Bare implements Mixer {
        public Mixer.Info getMixerInfo() { return INFO; }
        public Line.Info[] getSourceLineInfo() { return new Line.Info[]{LINE}; }
        public Line.Info[] getTargetLineInfo() { return new Line.Info[0]; }
        public Line.Info[] getSourceLineInfo(Line.Info i) { return isLineSupported(i) ? getSourceLineInfo() : getTargetLineInfo(); }
        public Line.Info[] getTargetLineInfo(Line.Info i) { return getTargetLineInfo(); }
        public boolean isLineSupported(Line.Info i) { return LINE.matches(i); }
        public Line getLine(Line.Info i) {
            if (!isLineSupported(i)) throw new IllegalArgumentException("Not supported: " + i);
            return new NullLine();
        }
        public int getMaxLines(Line.Info i) { return isLineSupported(i) ? AudioSystem.NOT_SPECIFIED : 0; }
        /**
         * Always empty, whereas the Mixer contract returns the source lines currently open on it.
         */
        public Line[] getSourceLines() { return new Line[0]; }
        public Line[] getTargetLines() { return new Line[0]; }
        public void synchronize(Line[] l, boolean b) { throw new IllegalArgumentException("No synchronization"); }
        public void unsynchronize(Line[] l) { throw new IllegalArgumentException("No synchronization"); }
        public boolean isSynchronizationSupported(Line[] l, boolean b) { return false; }
        public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
        /**
         * These do nothing and isOpen stays true, while a real Java Sound mixer reports false
         * until opened and after closing.
         */
        public void open() { }
        public void close() { }
        public boolean isOpen() { return true; }
    }

    /** Takes bytes into a buffer that empties at the format's byte rate while started. */
    static class NullLine extends Bare implements SourceDataLine {
        private AudioFormat format;
        private int bufferSize;
        private boolean open, running, flushed;
        private long written;
        /** Bytes played, with fractions; never ahead of written. */
        private double played;
        private long last;

        public synchronized void open(AudioFormat f, int size) {
            format = f;
            int frame = f.getFrameSize();
            bufferSize = Math.max(frame, (size > 0 ? size : (int) (f.getFrameRate() / 2) * frame) / frame * frame);
            written = 0;
            played = 0;
            open = true;
        }
        public void open(AudioFormat f) { open(f, AudioSystem.NOT_SPECIFIED); }
        public void open() { open(new AudioFormat(44100, 16, 2, true, false)); }
        public synchronized void close() { open = running = false; }
        public synchronized boolean isOpen() { return open; }

        private synchronized long advance() {
            long now = System.nanoTime();
            if (running) played = Math.min(written, played + (now - last) * format.getFrameRate() * format.getFrameSize() / 1e9);
            last = now;
            return (long) played / format.getFrameSize() * format.getFrameSize();
        }

        public int write(byte[] b, int off, int len) {
            int done = 0;
            synchronized (this) { flushed = false; }
            while (true) {
                synchronized (this) {
                    int n = (int) Math.min(len - done, bufferSize - (written - advance()));
                    // A length that is not whole frames is rounded down, not rejected with the
                    // IllegalArgumentException SourceDataLine.write specifies.
                    n -= n % format.getFrameSize();
                    written += n;
                    done += n;
                    RECEIVED.addAndGet(n);
                    if (done >= len || !open || !running || flushed) return done;
                }
                sleep();
            }
        }
        public void drain() {
            while (true) {
                synchronized (this) { if (!open || !running || advance() >= written) return; }
                sleep();
            }
        }
        private static void sleep() {
            try { Thread.sleep(2); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
        public synchronized void flush() { written = advance(); played = written; flushed = true; }
        public synchronized void start() { advance(); running = true; }
        public synchronized void stop() { advance(); running = false; }
        public synchronized boolean isRunning() { return running; }
        public synchronized boolean isActive() { return running; }
        public AudioFormat getFormat() { return format; }
        public int getBufferSize() { return bufferSize; }
        public synchronized int available() { return (int) (bufferSize - (written - advance())); }
        public int getFramePosition() { return (int) getLongFramePosition(); }
        public synchronized long getLongFramePosition() { return format == null ? 0 : advance() / format.getFrameSize(); }
        public long getMicrosecondPosition() { return (long) (getLongFramePosition() * 1e6 / format.getFrameRate()); }
        public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
        public Line.Info getLineInfo() { return new DataLine.Info(SourceDataLine.class, format); }
    }
}
