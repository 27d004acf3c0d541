/*
 * Checks that an eight-digit date and six-digit time in a file name is read as a UTC instant,
 * whether joined by an underscore, a hyphen or T and wherever it stands in the name. A name
 * without a valid date and time gives the epoch.
 */
package edu.nornedor.raven.core.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.time.Instant;

import org.junit.jupiter.api.Test;

class ParseUtilsTest {

    @Test
    void readsEachDateTimeFormOfAFileNameAsUtcAndNoneAsTheEpoch() {
        Instant expected = Instant.parse("2024-01-31T23:59:59Z");
        assertEquals(expected, ParseUtils.getInstantFromFilename(Path.of("/data/site_20240131_235959.wav")));
        assertEquals(expected, ParseUtils.getInstantFromFilename(Path.of("20240131-235959_ch1.flac")));
        assertEquals(expected, ParseUtils.getInstantFromFilename(Path.of("rec20240131T235959.mp3")));
        assertEquals(Instant.EPOCH, ParseUtils.getInstantFromFilename(Path.of("birds.wav")));
        // Eight and six digits that are no valid date do not count.
        assertEquals(Instant.EPOCH, ParseUtils.getInstantFromFilename(Path.of("20241399_250000.wav")));
    }
}
