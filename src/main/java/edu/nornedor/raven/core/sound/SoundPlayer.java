package edu.nornedor.raven.core.sound;

import edu.nornedor.raven.core.audio.SignalSource;

import java.io.IOException;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyLongProperty;

import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Plays a stretch of a signal through the sound system.
 */
public class SoundPlayer {

    /** The player's states. */
    public enum PlayStatus {
        /** Not playing; play starts at the start time. */
        STOPPED,
        /** Playing. */
        PLAYING,
        /** Held; play resumes where it held. */
        PAUSED
    }

    /** Creates a player with no signal. */
    public SoundPlayer() {
        throw new UnsupportedOperationException("[sound]");
    }

    /**
     * @param signal the signal to play
     * @throws UnsupportedAudioFileException when its format cannot be played
     * @throws LineUnavailableException      when no line is free
     * @throws IOException                   when it cannot be read
     */
    public void setSignal(SignalSource signal)
            throws UnsupportedAudioFileException, LineUnavailableException, IOException {
        throw new UnsupportedOperationException("[sound]");
    }

    /** Plays from the start time, or resumes after a pause. */
    public void play() {
        throw new UnsupportedOperationException("[sound]");
    }

    /** Holds playback where it is. */
    public void pause() {
        throw new UnsupportedOperationException("[sound]");
    }

    /** Stops playback. */
    public void stop() {
        throw new UnsupportedOperationException("[sound]");
    }

    /** Stops playback and goes back to the start time. */
    public void stopAndReload() {
        throw new UnsupportedOperationException("[sound]");
    }

    /** @param nanos where play starts, nanoseconds after the signal's reference */
    public void setStartTime(long nanos) {
        throw new UnsupportedOperationException("[sound]");
    }

    /** @param nanos where play stops, nanoseconds after the signal's reference */
    public void setStopTime(long nanos) {
        throw new UnsupportedOperationException("[sound]");
    }

    /** @param rate 2 plays twice as fast */
    public void setPlaybackRate(double rate) {
        throw new UnsupportedOperationException("[sound]");
    }

    /** @return the playback rate */
    public double getPlaybackRate() {
        throw new UnsupportedOperationException("[sound]");
    }

    /** @return the time being played, nanoseconds after the signal's reference */
    public ReadOnlyLongProperty currentTimeProperty() {
        throw new UnsupportedOperationException("[sound]");
    }

    /** @return the player's state */
    public ReadOnlyObjectProperty<PlayStatus> statusProperty() {
        throw new UnsupportedOperationException("[sound]");
    }
}
