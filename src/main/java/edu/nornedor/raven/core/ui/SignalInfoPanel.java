/*
 * Builds a two-column grid of localized names beside value labels, creating the rows once in the
 * constructor; updateValues then only rewrites the value texts, so it can be called again whenever
 * the signal changes.
 */
package edu.nornedor.raven.core.ui;

import edu.nornedor.raven.core.audio.SignalSource;

import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

/**
 * Shows a signal's files count, sample rate, channels, start time (UTC), duration and root folder.
 */
public class SignalInfoPanel extends GridPane {

    private static final DateTimeFormatter START = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
    /**
     * The order here sets the row order and the indexes updateValues writes: values[0] is the file
     * count through values[5] the root path, so both must change together.
     */
    private static final String[] NAMES = {"files", "sample.rate", "channels", "start.time", "duration", "root.path"};

    private final Label[] values = new Label[NAMES.length];

    /** @param signal the signal to show, or null */
    public SignalInfoPanel(SignalSource signal) {
        ResourceBundle bundle = ResourceBundle.getBundle("raven-core", Locale.getDefault());
        setHgap(8);
        setVgap(4);
        for (int i = 0; i < NAMES.length; i++) {
            Label name = new Label(bundle.getString(NAMES[i]));
            name.getStyleClass().add("info-name");
            values[i] = new Label();
            values[i].setWrapText(true);
            addRow(i, name, values[i]);
        }
        updateValues(signal);
    }

    /** @param signal the signal to show, or null for the empty state */
    public void updateValues(SignalSource signal) {
        // With no signal or no files, every row shows a dash and no format or duration is read.
        if (signal == null || signal.getFileList().isEmpty()) {
            for (Label value : values) {
                value.setText("-");
            }
            return;
        }
        long seconds = signal.getDurationComposite().getSeconds();
        values[0].setText(String.valueOf(signal.getFileList().size()));
        values[1].setText(String.format("%.0f Hz", signal.getSignalFormat().getSampleRate()));
        values[2].setText(String.valueOf(signal.getSignalFormat().getNumChannels()));
        values[3].setText(START.format(signal.getReferenceTime()));
        // Hours are not wrapped at a day, so 3725 seconds gives 1:02:05 and 90000 seconds gives
        // 25:00:00.
        values[4].setText(String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
        values[5].setText(String.valueOf(signal.getCommonRootPath()));
    }
}
