package edu.nornedor.raven.core.colormap;

import java.nio.IntBuffer;
import java.util.List;

import javafx.scene.paint.Color;

/**
 * Maps levels in dB to colours by interpolating between a few anchor colours, the first for the
 * weakest level shown and the last for the strongest.
 * <p>
 * Brightness and contrast (0 to 1) set which dB range the colours span. The lower limit is
 * {@code brightnessOffset + brightnessRange * (1 - brightness)}, so more brightness shows weaker
 * values brighter; the range above it is {@code contrastRange * (1 - contrast)}, so more contrast
 * narrows it. Levels below the lower limit take the first colour, above the upper limit the last.
 */
public class InterpolatedColorMap implements ColorMap {

    private static final int LUT_SIZE = 256;

    /** The narrowest range, so that the mapping never divides by zero at full contrast. */
    private static final double MIN_RANGE = 1;

    private final String name;
    private final Color[] anchors;
    private final int[] lut = new int[LUT_SIZE];

    private double brightnessOffset = -100;
    private double brightnessRange = 100;
    private double contrastRange = 100;
    private double brightness = 0.5;
    private double contrast = 0.5;

    /**
     * @param name    the name shown to the user
     * @param anchors colours from the weakest to the strongest level, evenly spaced
     */
    public InterpolatedColorMap(String name, Color... anchors) {
        this.name = name;
        this.anchors = anchors.clone();
        for (int i = 0; i < LUT_SIZE; i++) {
            double position = (double) i / (LUT_SIZE - 1) * (anchors.length - 1);
            int a = Math.min((int) position, anchors.length - 2);
            Color c = anchors[a].interpolate(anchors[a + 1], position - a);
            lut[i] = 0xFF000000 | (int) Math.round(c.getRed() * 255) << 16
                    | (int) Math.round(c.getGreen() * 255) << 8 | (int) Math.round(c.getBlue() * 255);
        }
    }

    /**
     * @return the maps offered to the user, each a new instance
     */
    public static List<InterpolatedColorMap> createColorMaps() {
        return List.of(
                createJetBlackColorMap(),
                new InterpolatedColorMap("Jet", Color.rgb(0, 0, 128), Color.BLUE, Color.CYAN,
                        Color.YELLOW, Color.RED, Color.rgb(128, 0, 0)),
                new InterpolatedColorMap("Grayscale", Color.BLACK, Color.WHITE),
                new InterpolatedColorMap("Hot", Color.BLACK, Color.RED, Color.YELLOW, Color.WHITE));
    }

    /**
     * @return the jet map with black for the weakest levels, the default of the charts
     */
    public static InterpolatedColorMap createJetBlackColorMap() {
        return new InterpolatedColorMap("Jet Black", Color.BLACK, Color.BLUE, Color.CYAN,
                Color.YELLOW, Color.RED);
    }

    /**
     * @param map the map to invert
     * @return a map of the same name and settings with its colours in reverse order
     */
    public static InterpolatedColorMap createInvertedColorMap(InterpolatedColorMap map) {
        Color[] reversed = new Color[map.anchors.length];
        for (int i = 0; i < reversed.length; i++) {
            reversed[i] = map.anchors[reversed.length - 1 - i];
        }
        InterpolatedColorMap inverted = new InterpolatedColorMap(map.name, reversed);
        inverted.setBrightnessAndContrast(map.brightnessOffset, map.brightnessRange, map.contrastRange,
                map.brightness, map.contrast);
        return inverted;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Sets every parameter of the dB mapping at once.
     *
     * @param brightnessOffset the lower limit in dB at full brightness
     * @param brightnessRange  how far, in dB, the lower limit rises as brightness goes to 0
     * @param contrastRange    the range in dB between the limits at contrast 0
     * @param brightness       0 to 1
     * @param contrast         0 to 1
     */
    public void setBrightnessAndContrast(double brightnessOffset, double brightnessRange, double contrastRange,
                                         double brightness, double contrast) {
        this.brightnessOffset = brightnessOffset;
        this.brightnessRange = brightnessRange;
        this.contrastRange = contrastRange;
        this.brightness = brightness;
        this.contrast = contrast;
    }

    /** @param brightness 0 to 1 */
    public void setBrightness(double brightness) {
        this.brightness = brightness;
    }

    /** @param contrast 0 to 1 */
    public void setContrast(double contrast) {
        this.contrast = contrast;
    }

    /** @return the lower limit in dB at full brightness */
    public double getBrightnessOffset() {
        return brightnessOffset;
    }

    /** @return how far the lower limit rises as brightness goes to 0, dB */
    public double getBrightnessRange() {
        return brightnessRange;
    }

    /** @return the range between the limits at contrast 0, dB */
    public double getContrastRange() {
        return contrastRange;
    }

    /** @return brightness, 0 to 1 */
    public double getBrightness() {
        return brightness;
    }

    /** @return contrast, 0 to 1 */
    public double getContrast() {
        return contrast;
    }

    /** @return the level in dB shown with the first colour */
    public double getLowerLimit() {
        return brightnessOffset + brightnessRange * (1 - brightness);
    }

    /** @return the level in dB shown with the last colour */
    public double getUpperLimit() {
        return getLowerLimit() + getDynamicRange();
    }

    /** @return the dB range between the lower and the upper limit */
    public double getDynamicRange() {
        return Math.max(contrastRange * (1 - contrast), MIN_RANGE);
    }

    /**
     * Colours an image of levels.
     *
     * @param dB     levels in dB, row by row, at least width * height of them
     * @param width  image width
     * @param height image height
     * @param argb   receives one opaque ARGB colour a level, from index 0
     */
    public void getColors(float[] dB, int width, int height, IntBuffer argb) {
        final double lower = getLowerLimit();
        final double scale = (LUT_SIZE - 1) / getDynamicRange();
        for (int i = 0; i < width * height; i++) {
            // NaN gives index 0, the first colour, like a level below the lower limit.
            int index = (int) Math.max(0, Math.min(LUT_SIZE - 1, (dB[i] - lower) * scale));
            argb.put(i, lut[index]);
        }
    }
}
