package edu.nornedor.raven.core.colormap;

/**
 * A named mapping from values to colours, as offered in the colour map combo boxes.
 */
public interface ColorMap {

    /**
     * @return the name shown to the user, also used to match maps across windows
     */
    String getName();
}
