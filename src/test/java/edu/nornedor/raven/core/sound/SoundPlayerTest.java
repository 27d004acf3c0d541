/*
 * Plays a generated 1 s mono tone at 8000 Hz through a sound device class on the test classpath,
 * which counts the bytes handed to it. It checks that playback covers exactly the stretch between
 * the start and stop times, including across a pause. Setup skips every test unless that class is
 * present, writes the WAV, and builds the player and its signal on the FX thread. Status and
 * current time are read back through fx, so each read sees the changes queued on the FX thread
 * before it.
 */
package edu.nornedor.raven.core.sound;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import edu.nornedor.raven.core.FxThread;
import edu.nornedor.raven.core.audio.SignalSourceBuilder;
import edu.nornedor.raven.core.audio.ToneFiles;
import edu.nornedor.raven.core.sound.SoundPlayer.PlayStatus;

import java.nio.file.Path;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Plays a 1 s mono WAV at 8000 Hz through the stand-in line of stubs/, which counts the bytes it takes. */
class SoundPlayerTest {

    @TempDir
    Path dir;
    SoundPlayer player;

    @BeforeEach
    void setUp() throws Exception {
        // assumeTrue marks the test as skipped, not failed, when the counting class is absent.
        assumeTrue(getClass().getResource("/edu/nornedor/raven/stubs/NullSoundDevice.class") != null, "no stubs");
        ToneFiles.write(dir.resolve("signal.wav"), 8000, 1, 1000);
        player = FxThread.call(SoundPlayer::new);
        player.setSignal(FxThread.run(SignalSourceBuilder.taskForPath(dir, null, false)));
    }

    /** Bytes the stand-in lines have taken; by name, so the class compiles without the stubs. */
    static long received() throws Exception {
        // The counter is a static method, so invoke takes null as its target, and the returned
        // Long is unboxed by the cast.
        return (long) Class.forName("edu.nornedor.raven.stubs.NullSoundDevice")
                .getMethod("bytesReceived").invoke(null);
    }

    /** Runs after what is queued on the FX thread, where the player's properties change. */
    static <T> T fx(Callable<T> code) throws Exception {
        return FxThread.call(code);
    }

    void awaitStopped() throws Exception {
        // Polls at most 500 times at 20 ms, about 10 s. It returns even if playback never stopped,
        // leaving the next asserts to fail.
        for (int i = 0; i < 500 && fx(player.statusProperty()::get) != PlayStatus.STOPPED; i++) {
            Thread.sleep(20);
        }
    }

    @Test
    void playsExactlyFromStartToStop() throws Exception {
        long before = received();
        player.setStartTime(250_000_000L);
        player.setStopTime(500_000_000L);
        long t0 = System.nanoTime();
        fx(() -> { player.play(); return null; });
        assertEquals(PlayStatus.PLAYING, fx(player.statusProperty()::get));
        awaitStopped();
        // Playing 250 ms of sound must take real time; the 200 ms bound leaves room for timing
        // slack.
        assertTrue(System.nanoTime() - t0 > 200_000_000L, "plays at the real rate");
        assertEquals(PlayStatus.STOPPED, fx(player.statusProperty()::get));
        // 0.25 s at 8000 Hz is 2000 frames, and each reaches the device as 2 bytes.
        assertEquals(2000 * 2, received() - before);
        assertEquals(500_000_000L, fx(player.currentTimeProperty()::get));
    }

    @Test
    void resumesWherePaused() throws Exception {
        long before = received();
        player.setStartTime(0);
        player.setStopTime(1_000_000_000L);
        fx(() -> { player.play(); return null; });
        Thread.sleep(400);
        fx(() -> { player.pause(); return null; });
        long held = fx(player.currentTimeProperty()::get);
        // After 400 ms of play the position should be near 0.4 s; the wide bounds allow for
        // start-up delay and scheduling.
        assertTrue(held > 200_000_000L && held < 600_000_000L, "held at " + held);
        Thread.sleep(300);
        // While paused, the position must not move during the 300 ms wait.
        assertEquals(held, fx(player.currentTimeProperty()::get));
        assertEquals(PlayStatus.PAUSED, fx(player.statusProperty()::get));
        fx(() -> { player.play(); return null; });
        Thread.sleep(50);
        long resumed = fx(player.currentTimeProperty()::get);
        assertTrue(resumed >= held && resumed < held + 200_000_000L, "resumed at " + resumed + " after " + held);
        awaitStopped();
        // The whole second, 8000 frames of 2 bytes, reaches the device across the pause and
        // resume, with no frame repeated or skipped.
        assertEquals(8000 * 2, received() - before);
        assertEquals(1_000_000_000L, fx(player.currentTimeProperty()::get));
    }
}
