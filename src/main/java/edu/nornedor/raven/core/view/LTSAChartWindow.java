package edu.nornedor.raven.core.view;

import edu.nornedor.raven.core.audio.SignalSource;
import edu.nornedor.raven.core.colormap.InterpolatedColorMap;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDate;

import javafx.scene.layout.Pane;
import javafx.stage.Stage;

/**
 * The window part that shows a signal's long-term spectral average in one LTSA chart, and
 * generates, saves, opens and exports it.
 */
public class LTSAChartWindow extends SelectionDisplayHandler {

    /** The colour map of the LTSA window, matched by name in its combo box. */
    public static InterpolatedColorMap defaultColorMap = InterpolatedColorMap.createJetBlackColorMap();

    /** Creates the window with an empty LTSA chart. */
    public LTSAChartWindow() {
        throw new UnsupportedOperationException("[window]");
    }

    /** @return the pane holding the chart */
    public Pane getSignalPane() {
        throw new UnsupportedOperationException("[window]");
    }

    /** Shows the whole signal in time. */
    public void zoomAllX() {
        throw new UnsupportedOperationException("[window]");
    }

    /** Shows the whole frequency range. */
    public void zoomAllY() {
        throw new UnsupportedOperationException("[window]");
    }

    /**
     * @param date   the day whose start is shown first
     * @param length how long a stretch to show
     */
    public void zoomToLocation(LocalDate date, Duration length) {
        throw new UnsupportedOperationException("[window]");
    }

    /** @param map the colour map for the chart, taking the current brightness and contrast */
    public void setColorMap(InterpolatedColorMap map) {
        throw new UnsupportedOperationException("[window]");
    }

    /** Reverses the colours of the current map. */
    public void invertColorMap() {
        throw new UnsupportedOperationException("[window]");
    }

    /** @param brightness 0 to 1 */
    public void setBrightness(double brightness) {
        throw new UnsupportedOperationException("[window]");
    }

    /** @param contrast 0 to 1 */
    public void setContrast(double contrast) {
        throw new UnsupportedOperationException("[window]");
    }

    /** @param stage the stage whose scene gets the selection keys */
    public void initializeAccelerators(Stage stage) {
        throw new UnsupportedOperationException("[tables]");
    }

    /** @param params the parameters of the next generation */
    public void setLtsaParams(LtsaParams params) {
        throw new UnsupportedOperationException("[ltsa]");
    }

    /** @return the parameters of the LTSA shown */
    public LtsaParams getLtsaParams() {
        throw new UnsupportedOperationException("[ltsa]");
    }

    /** @param signal the signal to show, whose LTSA is generated in the background */
    public void setSignalSourceAndGenerateLTSA(SignalSource signal) {
        throw new UnsupportedOperationException("[ltsa]");
    }

    /** @return the number of frames of the LTSA */
    public int getTotalFrames() {
        throw new UnsupportedOperationException("[ltsa]");
    }

    /**
     * @param path the .ravenltsa file to write
     * @throws IOException when the file cannot be written
     */
    public void saveLTSA(Path path) throws IOException {
        throw new UnsupportedOperationException("[ltsa]");
    }

    /**
     * @param path the .ravenltsa file to read
     * @return the signal the LTSA was generated from
     * @throws IOException when the file cannot be read
     */
    public SignalSource loadLTSA(Path path) throws IOException {
        throw new UnsupportedOperationException("[ltsa]");
    }

    /**
     * @param path the CSV file to write
     * @throws IOException when the file cannot be written
     */
    public void exportLTSAToCSV(Path path) throws IOException {
        throw new UnsupportedOperationException("[ltsa]");
    }

    /**
     * @param path the PNG file to write
     * @throws IOException when the file cannot be written
     */
    public void exportLTSAToPNG(Path path) throws IOException {
        throw new UnsupportedOperationException("[ltsa]");
    }

    @Override
    public void activateChartPane() {
        throw new UnsupportedOperationException("[window]");
    }

    @Override
    public void setSignalSource(SignalSource signal) {
        throw new UnsupportedOperationException("[ltsa]");
    }

    @Override
    public void updateVisibleRange() {
        throw new UnsupportedOperationException("[window]");
    }

    @Override
    public double getSampleRate() {
        throw new UnsupportedOperationException("[window]");
    }

    @Override
    public long getTotalSignalSpan() {
        throw new UnsupportedOperationException("[window]");
    }

    @Override
    public int getNyquist() {
        throw new UnsupportedOperationException("[window]");
    }

    @Override
    public void setSelectionsVisible(boolean visible) {
        throw new UnsupportedOperationException("[tables]");
    }

    @Override
    public SignalSource getSignalSource() {
        throw new UnsupportedOperationException("[window]");
    }

    @Override
    protected long getSampleSize() {
        throw new UnsupportedOperationException("[window]");
    }
}
