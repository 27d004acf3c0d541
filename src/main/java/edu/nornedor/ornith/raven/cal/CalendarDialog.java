package edu.nornedor.ornith.raven.cal;

import edu.nornedor.raven.core.audio.SignalSource;

import javafx.scene.control.Dialog;

/**
 * Lets the user pick a range of recording days; its result is the signal of those days.
 */
public class CalendarDialog extends Dialog<SignalSource> {

    /** @return the one dialog */
    public static CalendarDialog getInstance() {
        throw new UnsupportedOperationException("[calendar]");
    }
}
