package edu.nornedor.raven.core.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javafx.collections.FXCollections;

import org.junit.jupiter.api.Test;

class FftUtilsTest {

    @Test
    void resizeReadsColumnsFromTheTopByNearestNeighbour() {
        // Two columns of four bins; index 0 of a column is its top row.
        float[] data = {1, 2, 3, 4, 5, 6, 7, 8};
        float[] full = FftUtils.resizePixels_NN_float_CM(FXCollections.observableFloatArray(data),
                0, 0, 2, 4, 4, 4, 4);
        assertArrayEquals(new float[] {1, 1, 5, 5, 2, 2, 6, 6, 3, 3, 7, 7, 4, 4, 8, 8}, full);
        // Rows 1 and 2 of the second column and a column past the data, which has no value.
        float[] part = FftUtils.resizePixels_NN_float_CM(FXCollections.observableFloatArray(data),
                1, 1, 2, 2, 4, 2, 2);
        assertEquals(6, part[0]);
        assertEquals(7, part[2]);
        assertTrue(Float.isNaN(part[1]) && Float.isNaN(part[3]));
    }

    @Test
    void hybridBandsAreBinsBelowTheCrossoverAndMillidecadesAbove() {
        int[] starts = FftUtils.hybridMillidecadeBandStarts(4096, 48000.0 / 8192);
        for (int b = 0; b < 435; b++) {
            assertEquals(b, starts[b]);
        }
        assertEquals(4096, starts[starts.length - 1]);
        for (int b = 436; b < starts.length - 2; b++) {
            // Each band (but the last, cut at the end) is no narrower than the one before and spans at most a millidecade and a bin.
            assertTrue(starts[b + 1] - starts[b] >= starts[b] - starts[b - 1] - 1);
            assertTrue(starts[b + 1] <= Math.ceil(starts[b] * Math.pow(10, 0.001)) + 1);
        }
    }
}
