/*
 * Tests the long-term spectral average window on generated tones. A folder of WAV files becomes
 * one signal; the window derives its parameters and generates frames. The result is exported to
 * CSV, saved, opened in a new window and compared. The second test calls the static generate with
 * hybrid millidecade bands, checks where the tone falls and what the bands sum to, and then where
 * the chart draws it. Frames arrive after the window is built, so the CSV and chart reads are
 * retried until no value is NaN.
 */
package edu.nornedor.raven.core.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.nornedor.raven.core.FxThread;
import edu.nornedor.raven.core.audio.SignalSource;
import edu.nornedor.raven.core.audio.SignalSourceBuilder;
import edu.nornedor.raven.core.audio.ToneFiles;
import edu.nornedor.raven.core.chart.LTSAChart;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LTSAChartWindowTest {

    @TempDir
    Path dir;

    private static List<String> csv(LTSAChartWindow window, Path file) throws Exception {
        // An empty call on the FX thread lets the work already queued there run before the export.
        FxThread.call(() -> null);
        window.exportLTSAToCSV(file);
        return Files.readAllLines(file);
    }

    /** The column of each row that holds its loudest value, counted from the first frequency. */
    private static int loudest(String row) {
        String[] cells = row.split(",");
        // Cell 0 is the time, so the search starts at the first value cell and the result is moved
        // down by one.
        int best = 1;
        for (int i = 1; i < cells.length; i++) {
            best = Float.parseFloat(cells[i]) > Float.parseFloat(cells[best]) ? i : best;
        }
        return best - 1;
    }

    @Test
    void generatesSavesOpensAndExportsTheLtsaOfTones() throws Exception {
        // 10 s of 1500 Hz, then 5 s of 3000 Hz: three frames of 5 s.
        Path folder = Files.createDirectories(dir.resolve("rec"));
        // The start times in the names put the second file 10 s after the first, making 15 s in
        // all.
        ToneFiles.write(folder.resolve("a_20240101_120000.wav"), 48000, 10, 1500);
        ToneFiles.write(folder.resolve("a_20240101_120010.wav"), 48000, 5, 3000);
        SignalSource signal = FxThread.run(SignalSourceBuilder.taskForPath(folder, null, false));
        LTSAChartWindow window = FxThread.call(() -> {
            LTSAChartWindow w = new LTSAChartWindow();
            w.setLtsaParams(new LtsaParams());
            w.setSignalSourceAndGenerateLTSA(signal);
            return w;
        });
        LtsaParams p = window.getLtsaParams();
        // With default parameters at 48 kHz, a window of 4800 is 0.1 s and the hop of 2400 is half
        // of it. 8192 is the next power of two above 4800, and the 4096 bins are half of it.
        assertEquals(List.of(4800, 8192, 2400, 100, 4096),
                List.of(p.getWindowSize(), p.getDftSize(), p.getHopSize(), p.getNumAverages(), p.getBins()));
        // 15 s in frames of 5 s gives three frames.
        assertEquals(3, window.getTotalFrames());

        List<String> rows = csv(window, dir.resolve("ltsa.csv"));
        // Retries every 100 ms, for up to about 10 s, while any exported value is still NaN.
        for (int i = 0; i < 100 && String.join("", rows).contains("NaN"); i++) {
            Thread.sleep(100);
            rows = csv(window, dir.resolve("ltsa.csv"));
        }
        assertEquals(4, rows.size());
        String[] header = rows.get(0).split(",");
        // One time column plus 4096 bins.
        assertEquals(4097, header.length);
        // The second frequency in the header equals one bin width, 48000/8192, about 5.86 Hz.
        assertEquals(48000.0 / 8192, Double.parseDouble(header[2]), 1e-9);
        assertTrue(rows.get(1).startsWith("2024-01-01T12:00:00Z,"));
        // The third frame starts 10 s after the first.
        assertTrue(rows.get(3).startsWith("2024-01-01T12:00:10Z,"));
        // 1500 Hz and 3000 Hz fall on bins 256 and 512.
        assertEquals(List.of(256, 256, 512), List.of(loudest(rows.get(1)), loudest(rows.get(2)), loudest(rows.get(3))));

        Path saved = dir.resolve("ltsa.ravenltsa");
        window.saveLTSA(saved);
        LTSAChartWindow opened = FxThread.call(LTSAChartWindow::new);
        SignalSource loaded = opened.loadLTSA(saved);
        // The opened window rebuilds a signal of the same span, and its export matches the
        // original row for row.
        assertEquals(signal.getExtentComposite().getSpan(), loaded.getExtentComposite().getSpan());
        assertEquals(rows, csv(opened, dir.resolve("opened.csv")));
        assertEquals(p.getBins(), opened.getLtsaParams().getBins());
    }

    @Test
    void hybridMillidecadesSumTheSpectrumIntoBands() throws Exception {
        // 2 s of 10 kHz at 48 kHz, the only file in the temporary folder.
        ToneFiles.write(dir.resolve("t_20240101_120000.wav"), 48000, 2, 10000);
        SignalSource signal = FxThread.run(SignalSourceBuilder.taskForPath(dir, null, false));
        LtsaParams p = new LtsaParams();
        p.setTimeResolution(1);
        p.setHybridMilliDecades(true);
        // derive fills in the DFT size and band layout for 48 kHz; getBandStarts gives one start
        // more than there are bands, and the last start closes the top band.
        p.derive(48000);
        int[] starts = p.getBandStarts(48000);
        assertEquals(p.getBins() + 1, starts.length);
        List<float[]> frames = new ArrayList<>();
        LTSAChartWindow.generate(signal, p, 2, (frame, column) -> frames.add(column), () -> false);
        float[] column = frames.get(0);
        int band = 0;
        for (int b = 0; b < column.length; b++) {
            band = column[b] > column[band] ? b : band;
        }
        // Columns run from the highest band down; 10 kHz lies in the loudest band.
        int lowest = column.length - 1 - band;
        double binWidth = 48000.0 / p.getDftSize();
        assertTrue(starts[lowest] * binWidth <= 10000 && 10000 < starts[lowest + 1] * binWidth);
        // The bands sum the bins, so together they hold the tone's mean square, 0.125.
        double total = 0;
        for (float level : column) {
            // Levels are power in decibels, so 10^(level/10) turns each back into power before
            // summing.
            total += Math.pow(10, level / 10);
        }
        assertEquals(0.125, total, 0.005);

        // The chart's frequency axis is linear, so the tone is drawn at 10 kHz on it.
        LTSAChartWindow window = FxThread.call(() -> {
            LTSAChartWindow w = new LTSAChartWindow();
            w.setLtsaParams(p.clone());
            w.setSignalSourceAndGenerateLTSA(signal);
            return w;
        });
        LTSAChart chart = (LTSAChart) window.getSignalCharts().get(0);
        float[] rows = FxThread.call(() -> chart.getData().toArray(null));
        // The first chart value stays NaN until generation has filled the chart; retried every 100
        // ms for up to about 10 s.
        for (int i = 0; i < 100 && Float.isNaN(rows[0]); i++) {
            Thread.sleep(100);
            rows = FxThread.call(() -> chart.getData().toArray(null));
        }
        int row = 0;
        for (int r = 0; r < p.getBins(); r++) {
            row = rows[r] > rows[row] ? r : row;
        }
        // Chart rows also run from the top down. Row r is taken as the centre of a linear slice
        // 24000/bins Hz wide, so 10 kHz must lie within one slice of it.
        assertEquals(10000, (p.getBins() - row - 0.5) * 24000 / p.getBins(), 24000.0 / p.getBins());
    }
}
