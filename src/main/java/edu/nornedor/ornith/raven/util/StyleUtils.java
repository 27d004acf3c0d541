package edu.nornedor.ornith.raven.util;

import java.net.URL;

/**
 * The application's style sheet.
 */
public final class StyleUtils {

    private StyleUtils() {
    }

    /** @return the style sheet of every window and dialog */
    public static URL getRavenCss() {
        return StyleUtils.class.getResource("raven.css");
    }
}
