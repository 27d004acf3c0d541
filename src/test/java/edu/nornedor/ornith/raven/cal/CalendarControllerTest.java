/*
 * Tests of the shared CalendarController, which is given a folder of WAV files whose names end in
 * a date and time and is asked for file counts per day and for the files of a range of days.
 * getInstance returns one object for all tests, so clearData runs before each of them.
 */
package edu.nornedor.ornith.raven.cal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.nornedor.raven.core.audio.ToneFiles;

import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CalendarControllerTest {

    private static final LocalDate DAY1 = LocalDate.of(2024, 1, 1);
    private static final LocalDate DAY2 = LocalDate.of(2024, 1, 2);
    private static final LocalDate DAY3 = LocalDate.of(2024, 1, 3);

    @TempDir
    Path dir;

    private final CalendarController calendar = CalendarController.getInstance();

    @BeforeEach
    void clear() {
        calendar.clearData();
    }

    private Path wav(String name) throws Exception {
        // 10 ms at 8000 Hz is 80 samples; only the file names matter to these tests.
        return ToneFiles.write(dir.resolve(name), 8000, 0.01, 1000);
    }

    @Test
    void setDataGroupsFilesByDayAndClearDataForgetsThem() throws Exception {
        wav("rec_20240101_120000.wav");
        wav("rec_20240102_080000.wav");
        wav("rec_20240102_090000.wav");
        wav("rec_20240103_100000.wav");
        wav("rec_20240103_110000.wav");
        wav("rec_20240103_120000.wav");

        calendar.setData(dir);

        // Files are counted under the date in their names: one on the first day, two on the
        // second, three on the third.
        assertEquals(Map.of(DAY1, 1, DAY2, 2, DAY3, 3), calendar.getDayCounts());
        calendar.clearData();
        assertTrue(calendar.getDayCounts().isEmpty());
    }

    @Test
    void rangeHoldsItsDaysFilesInStartOrder() throws Exception {
        // This file, one second before DAY2, and the one at 00:00 of the day after DAY3 are both
        // left out, so the range covers its first and last days whole and nothing else.
        wav("z_20240101_235959.wav");
        // Name order differs from start order.
        Path late = wav("a_20240102_200000.wav");
        Path midnight = wav("m_20240102_000000.wav");
        Path morning = wav("b_20240103_080000.wav");
        wav("c_20240104_000000.wav");
        calendar.setData(dir);

        // Start order puts the 00:00 file before the 20:00 one, though "a_" comes before "m_" by
        // name.
        assertEquals(List.of(midnight, late, morning), calendar.getFiles(DAY2, DAY3));
    }
}
