/*
 * Checks, on the FX thread, how the instant axis places and labels ticks. Ticks fall on whole
 * clock times counted from its reference instant. A tick is labelled with its time of day, or with
 * the date where it lands on midnight, and with milliseconds once ticks are less than a second
 * apart.
 */
package edu.nornedor.raven.core.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;

import edu.nornedor.raven.core.FxThread;

import java.time.Instant;
import java.util.List;

import org.junit.jupiter.api.Test;

class InstantAxisTest {

    private static final long S = 1_000_000_000L;

    @Test
    void ticksFallOnClockTimesAndAreLabelledFromTheReference() throws Exception {
        FxThread.call(() -> {
            InstantAxis axis = new InstantAxis(Instant.parse("2024-01-31T23:59:47.250Z"));
            // 60 s over 600 pixels: ticks 10 s apart, on whole tens of seconds of the clock.
            List<Long> ticks = axis.calculateTickValues(600, new double[] {0, 60 * S, 10});
            // The reference is 23:59:47.250. The next whole ten seconds, 23:59:50, comes 2.75 s
            // later, which is 2_750_000_000 ns. Each following tick is 10 s after the one before.
            assertEquals(List.of(2_750_000_000L, 12_750_000_000L, 22_750_000_000L, 32_750_000_000L,
                    42_750_000_000L, 52_750_000_000L), ticks);
            assertEquals("23:59:50", axis.getTickMarkLabel(ticks.get(0)));
            // The second tick lands exactly on midnight, so it shows the new date instead of a
            // time.
            assertEquals("2024-02-01", axis.getTickMarkLabel(ticks.get(1)));
            assertEquals("00:00:10", axis.getTickMarkLabel(ticks.get(2)));

            axis.setReference(Instant.parse("2024-05-01T12:00:00Z"));
            assertEquals("12:00:10", axis.getTickMarkLabel(10 * S));
            // Below a second a tick the labels show milliseconds.
            axis.calculateTickValues(600, new double[] {0, S, 10});
            assertEquals("12:00:00.500", axis.getTickMarkLabel(S / 2));
            return null;
        });
    }
}
