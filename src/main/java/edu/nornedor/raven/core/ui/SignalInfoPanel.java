package edu.nornedor.raven.core.ui;

import edu.nornedor.raven.core.audio.SignalSource;

import javafx.scene.layout.GridPane;

/**
 * Shows a signal's files count, sample rate, channels, start time, duration and root folder.
 */
public class SignalInfoPanel extends GridPane {

    /** @param signal the signal to show, or null */
    public SignalInfoPanel(SignalSource signal) {
        throw new UnsupportedOperationException("[window]");
    }

    /** @param signal the signal to show, or null for the empty state */
    public void updateValues(SignalSource signal) {
        throw new UnsupportedOperationException("[window]");
    }
}
