package edu.nornedor.raven.core.colormap;

import java.nio.IntBuffer;

import javafx.scene.control.ListCell;
import javafx.scene.image.ImageView;
import javafx.scene.image.PixelFormat;
import javafx.scene.image.WritableImage;

/**
 * Shows a colour map in a combo box as its name beside a swatch of its colours.
 */
public class ColorMapListCell extends ListCell<ColorMap> {

    private static final int SWATCH_WIDTH = 60;
    private static final int SWATCH_HEIGHT = 12;

    @Override
    protected void updateItem(ColorMap item, boolean empty) {
        super.updateItem(item, empty);
        if (empty || item == null) {
            setText(null);
            setGraphic(null);
            return;
        }
        setText(item.getName());
        if (item instanceof InterpolatedColorMap) {
            setGraphic(new ImageView(swatch((InterpolatedColorMap) item)));
        }
    }

    private static WritableImage swatch(InterpolatedColorMap map) {
        // A ramp from the map's lower to its upper limit, coloured by the map itself.
        float[] levels = new float[SWATCH_WIDTH * SWATCH_HEIGHT];
        for (int i = 0; i < levels.length; i++) {
            levels[i] = (float) (map.getLowerLimit() + map.getDynamicRange() * (i % SWATCH_WIDTH) / (SWATCH_WIDTH - 1));
        }
        IntBuffer argb = IntBuffer.allocate(levels.length);
        map.getColors(levels, SWATCH_WIDTH, SWATCH_HEIGHT, argb);
        WritableImage image = new WritableImage(SWATCH_WIDTH, SWATCH_HEIGHT);
        image.getPixelWriter().setPixels(0, 0, SWATCH_WIDTH, SWATCH_HEIGHT,
                PixelFormat.getIntArgbInstance(), argb.array(), 0, SWATCH_WIDTH);
        return image;
    }
}
