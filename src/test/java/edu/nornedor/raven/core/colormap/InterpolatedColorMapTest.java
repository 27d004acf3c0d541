/*
 * Tests how the jet-black colour map turns decibel levels into ARGB colours once brightness and
 * contrast have set its lower and upper limits. The map helper passes the same scale arguments
 * every time, so maps differ only in brightness and contrast. The colors helper runs the given
 * levels through getColors as a single row and returns the resulting ints.
 */
package edu.nornedor.raven.core.colormap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.IntBuffer;

import org.junit.jupiter.api.Test;

class InterpolatedColorMapTest {

    private static InterpolatedColorMap map(double brightness, double contrast) {
        InterpolatedColorMap map = InterpolatedColorMap.createJetBlackColorMap();
        // The three scale numbers are the same for every map built here, so the limits compared in
        // the tests depend on brightness and contrast alone.
        map.setBrightnessAndContrast(-170, 150, 150, brightness, contrast);
        return map;
    }

    private static int[] colors(InterpolatedColorMap map, float... dB) {
        // The buffer holds one ARGB int per level, asked for as dB.length values by 1, and its
        // backing array is returned as is.
        IntBuffer argb = IntBuffer.allocate(dB.length);
        map.getColors(dB, dB.length, 1, argb);
        return argb.array();
    }

    @Test
    void brightnessLowersTheLimitsAndContrastNarrowsTheRange() {
        InterpolatedColorMap dim = map(0.2, 0.5);
        InterpolatedColorMap bright = map(0.8, 0.5);
        assertTrue(bright.getLowerLimit() < dim.getLowerLimit());
        assertTrue(bright.getUpperLimit() < dim.getUpperLimit());
        // Brightness moves both limits together, so the span between them is the same for the dim
        // and the bright map.
        assertEquals(dim.getDynamicRange(), bright.getDynamicRange(), 1e-9);

        InterpolatedColorMap flat = map(0.5, 0.2);
        InterpolatedColorMap steep = map(0.5, 0.8);
        assertTrue(steep.getDynamicRange() < flat.getDynamicRange());

        // The setters reach the same limits as setting everything at once.
        InterpolatedColorMap stepwise = map(0.5, 0.5);
        stepwise.setBrightness(0.8);
        stepwise.setContrast(0.8);
        assertEquals(map(0.8, 0.8).getLowerLimit(), stepwise.getLowerLimit(), 1e-9);
        assertEquals(map(0.8, 0.8).getUpperLimit(), stepwise.getUpperLimit(), 1e-9);
    }

    @Test
    void levelsOutsideTheLimitsTakeTheEndColoursAndInvertingReversesThem() {
        InterpolatedColorMap map = map(0.5, 0.5);
        float below = (float) map.getLowerLimit() - 30;
        float above = (float) map.getUpperLimit() + 30;
        int[] c = colors(map, below, (float) map.getLowerLimit(), above, (float) map.getUpperLimit(),
                (float) ((map.getLowerLimit() + map.getUpperLimit()) / 2));
        // A level at or below the lower limit gets the first colour, opaque black: alpha 0xFF with
        // zero red, green and blue.
        assertEquals(0xFF000000, c[0]);
        assertEquals(c[0], c[1]);
        // A level at or above the upper limit gets the last colour, opaque pure red.
        assertEquals(0xFFFF0000, c[2]);
        assertEquals(c[2], c[3]);
        assertTrue(c[4] != c[0] && c[4] != c[2]);

        InterpolatedColorMap inverted = InterpolatedColorMap.createInvertedColorMap(map);
        assertEquals(map.getName(), inverted.getName());
        assertEquals(map.getLowerLimit(), inverted.getLowerLimit(), 1e-9);
        // The inverted map keeps the name and limits but reverses the colour order, so a level
        // below the limit now gets red and one above it gets black.
        int[] i = colors(inverted, below, above);
        assertEquals(c[2], i[0]);
        assertEquals(c[0], i[1]);
    }
}
