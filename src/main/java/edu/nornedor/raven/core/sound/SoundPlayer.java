package edu.nornedor.raven.core.sound;

import edu.nornedor.raven.core.audio.SignalReader;
import edu.nornedor.raven.core.audio.SignalSource;

import java.io.IOException;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyLongProperty;
import javafx.beans.property.ReadOnlyLongWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Plays a stretch of a signal as 16-bit PCM on a line at the sample rate times the playback rate;
 * more than two channels play the first. Properties change on the FX thread. A rate set applies
 * at the next play.
 */
public class SoundPlayer {

    private static final Logger sLog = LoggerFactory.getLogger(SoundPlayer.class);

    /** The player's states. */
    public enum PlayStatus {
        /** Not playing; play starts at the start time. */
        STOPPED,
        /** Playing. */
        PLAYING,
        /** Held; play resumes where it held. */
        PAUSED
    }

    private final ReadOnlyLongWrapper currentTime = new ReadOnlyLongWrapper(this, "currentTime");
    private final ReadOnlyObjectWrapper<PlayStatus> status = new ReadOnlyObjectWrapper<>(this, "status", PlayStatus.STOPPED);
    private SignalSource signal;
    private long startTime;
    private long stopTime;
    private double rate = 1;
    /** Running or held play; null when stopped. */
    private volatile Session session;

    /**
     * @param signal the signal to play; the same one again keeps a held place
     * @throws UnsupportedAudioFileException never here; lines are opened at play
     * @throws LineUnavailableException      never here; lines are opened at play
     * @throws IOException                   never here; the signal is read at play
     */
    public void setSignal(SignalSource signal)
            throws UnsupportedAudioFileException, LineUnavailableException, IOException {
        if (signal != this.signal) {
            stop();
            this.signal = signal;
        }
    }

    /** Plays from the start time, or resumes after a pause. */
    public synchronized void play() {
        if (session != null && session.paused) {
            session.paused = false;
            session.line.start();
            notifyAll();
        } else if (session == null && signal != null && !signal.getFileList().isEmpty()) {
            try {
                session = new Session();
            } catch (LineUnavailableException | IllegalArgumentException e) {
                sLog.error("Cannot play", e);
                return;
            }
            Thread thread = new Thread(session, "SoundPlayer");
            thread.setDaemon(true);
            thread.start();
        } else {
            return;
        }
        onFx(() -> status.set(PlayStatus.PLAYING));
    }

    /** Holds playback where it is. */
    public synchronized void pause() {
        if (session == null || session.paused) {
            return;
        }
        session.paused = true;
        session.line.stop();
        session.postTime();
        onFx(() -> status.set(PlayStatus.PAUSED));
    }

    /** Stops playback. */
    public synchronized void stop() {
        if (session == null) {
            return;
        }
        session.cancelled = true;
        session.line.stop();
        session.line.flush();
        session = null;
        notifyAll();
        onFx(() -> status.set(PlayStatus.STOPPED));
    }

    /** Stops playback and goes back to the start time. */
    public void stopAndReload() {
        stop();
        onFx(() -> currentTime.set(startTime));
    }

    /** @param nanos where play starts, ns after the signal's reference; a change stops a held play */
    public void setStartTime(long nanos) {
        if (nanos != startTime) {
            stop();
            startTime = nanos;
        }
    }

    /** @param nanos where play stops, ns after the signal's reference; a change stops a held play */
    public void setStopTime(long nanos) {
        if (nanos != stopTime) {
            stop();
            stopTime = nanos;
        }
    }

    /** @param rate 2 plays twice as fast; not above 0 is ignored */
    public void setPlaybackRate(double rate) {
        if (rate > 0 && Double.isFinite(rate)) {
            this.rate = rate;
        }
    }

    /** @return the playback rate */
    public double getPlaybackRate() {
        return rate;
    }

    /** @return the time being played, ns after the signal's reference */
    public ReadOnlyLongProperty currentTimeProperty() {
        return currentTime.getReadOnlyProperty();
    }

    /** @return the player's state */
    public ReadOnlyObjectProperty<PlayStatus> statusProperty() {
        return status.getReadOnlyProperty();
    }

    private static void onFx(Runnable r) {
        if (Platform.isFxApplicationThread()) {
            r.run();
        } else {
            Platform.runLater(r);
        }
    }

    /** One play, with its own reader, line and thread. */
    private final class Session implements Runnable {
        final long start = startTime, stop = stopTime;
        final double sampleRate = signal.getSignalFormat().getSampleRate();
        final int[] channels = signal.getSignalFormat().getNumChannels() == 2 ? new int[]{1, 2} : new int[]{1};
        final SignalSource sig = signal;
        final SourceDataLine line;
        boolean paused;
        volatile boolean cancelled;

        Session() throws LineUnavailableException {
            AudioFormat format = new AudioFormat((float) (sampleRate * rate), 16, channels.length, true, false);
            line = AudioSystem.getSourceDataLine(format);
            // A 0.2 s buffer keeps the bar near what is heard.
            line.open(format, Math.max(1024, (int) (format.getFrameRate() / 5)) * format.getFrameSize());
            line.start();
        }

        long sample(long nanos) {
            return Math.max(0, Math.round(nanos * sampleRate / 1e9));
        }

        void postTime() {
            Platform.runLater(() -> {
                if (session == this && line.isOpen()) {
                    currentTime.set(start + Math.round(line.getLongFramePosition() * 1e9 / sampleRate));
                }
            });
        }

        /** Waits while held; false when stopped. */
        boolean awaitPlaying() throws InterruptedException {
            synchronized (SoundPlayer.this) {
                while (!cancelled && paused) {
                    SoundPlayer.this.wait();
                }
                return !cancelled;
            }
        }

        @Override
        public void run() {
            long left = sample(stop) - sample(start), played = 0;
            try (SignalReader reader = sig.getReader()) {
                int block = Math.max(64, (int) (line.getFormat().getFrameRate() / 50));
                float[][] data = new float[channels.length][block];
                byte[] bytes = new byte[block * channels.length * 2];
                // The reader starts at sample 0.
                for (long skip = sample(start), n = 1; skip > 0 && n > 0 && !cancelled; skip -= n) {
                    n = reader.readData((int) Math.min(block, skip), channels, data, 0);
                }
                for (int n; left > 0 && (n = reader.readData((int) Math.min(block, left), channels, data, 0)) > 0; ) {
                    left -= n;
                    played += n;
                    int len = 0;
                    for (int i = 0; i < n; i++) {
                        for (float[] channel : data) {
                            int v = Math.min(32767, (int) (channel[i] * 32768));
                            bytes[len++] = (byte) v;
                            bytes[len++] = (byte) (v >> 8);
                        }
                    }
                    for (int off = 0; off < len; postTime()) {
                        if (!awaitPlaying()) {
                            return;
                        }
                        off += line.write(bytes, off, len - off);
                    }
                }
                // Until the line has played all, or its position sticks for a second.
                for (int still = 0; still < 50 && awaitPlaying() && line.getLongFramePosition() < played; ) {
                    long at = line.getLongFramePosition();
                    postTime();
                    Thread.sleep(20);
                    still = line.getLongFramePosition() == at ? still + 1 : 0;
                }
                line.drain();
            } catch (Exception e) {
                sLog.error("Playback failed", e);
            } finally {
                line.close();
            }
            long end = left <= 0 ? stop : start + Math.round(played * 1e9 / sampleRate);
            synchronized (SoundPlayer.this) {
                if (session == this) {
                    session = null;
                    Platform.runLater(() -> {
                        if (session == null) {
                            currentTime.set(end);
                            status.set(PlayStatus.STOPPED);
                        }
                    });
                }
            }
        }
    }
}
