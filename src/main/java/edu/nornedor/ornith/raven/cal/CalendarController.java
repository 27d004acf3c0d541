package edu.nornedor.ornith.raven.cal;

import java.nio.file.Path;

/**
 * Knows the days on which a folder's sound files were recorded.
 */
public class CalendarController {

    /** @return the one controller */
    public static CalendarController getInstance() {
        throw new UnsupportedOperationException("[calendar]");
    }

    /** Forgets the files. */
    public void clearData() {
        throw new UnsupportedOperationException("[calendar]");
    }

    /** @param root the folder whose sound files are found */
    public void setData(Path root) {
        throw new UnsupportedOperationException("[calendar]");
    }
}
