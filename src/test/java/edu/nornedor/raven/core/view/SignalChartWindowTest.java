/*
 * Tests the signal chart window with a gram chart. It shows a selected stretch of a 10 s tone,
 * applies spectrogram parameters only when they differ from the chart's, and reports a failed PNG
 * export through the returned future. Spectrogram data is filled in after the call that starts it,
 * so gram reads the chart's data on the FX thread until the data reaches the expected size.
 */
package edu.nornedor.raven.core.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import edu.nornedor.raven.core.FxThread;
import edu.nornedor.raven.core.audio.SignalSource;
import edu.nornedor.raven.core.audio.SignalSourceBuilder;
import edu.nornedor.raven.core.audio.ToneFiles;
import edu.nornedor.raven.core.chart.EventDefinition;
import edu.nornedor.raven.core.chart.GramChart;
import edu.nornedor.raven.core.gram.GramParameters;
import edu.nornedor.raven.core.utils.FftUtils;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Instant;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javafx.collections.ObservableFloatArray;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SignalChartWindowTest {

    @TempDir
    Path dir;

    /** Waits until the chart shows a spectrogram of the given size. */
    private static ObservableFloatArray gram(GramChart chart, int size) throws Exception {
        ObservableFloatArray data = FxThread.call(chart::getData);
        // Polls up to 100 times at 50 ms, about 5 s, then returns whatever is there, so a wrong
        // size shows in the caller's asserts.
        for (int i = 0; i < 100 && data.size() != size; i++) {
            Thread.sleep(50);
            data = FxThread.call(chart::getData);
        }
        return data;
    }

    @Test
    void showsExactlyTheSelectedStretchAsASpectrogram() throws Exception {
        ToneFiles.write(dir.resolve("a_20240101_120000.wav"), 8000, 10, 1000);
        SignalSource signal = FxThread.run(SignalSourceBuilder.taskForPath(dir, null, false));
        Instant reference = signal.getReferenceTime();
        // The selection from 2 s to 3.5 s, in nanoseconds after the signal's start.
        EventDefinition selection = new EventDefinition(2_000_000_000L, 3_500_000_000L, 0, 4000);
        // The stretch is cut by instants 2 s and 3.5 s after the reference, matching the
        // selection's nanoseconds.
        SignalSource stretch = SignalSource.getSubSignalOfTime(signal,
                reference.plusSeconds(2), reference.plusMillis(3500));
        SignalChartWindow window = FxThread.call(SignalChartWindow::new);
        GramChart chart = FxThread.call(() -> window.createGramChart(null, "", ""));
        FxThread.call(() -> {
            window.setSignalSourceView(stretch, selection);
            return null;
        });
        // The view's reference moves to the stretch's start, and samples are counted from there:
        // 1.5 s at 8000 Hz is 12000.
        assertEquals(reference.plusSeconds(2), window.getReference());
        assertEquals(0, window.getVisibleStartSample());
        assertEquals(12000, window.getVisibleEndSample());
        // The Nyquist frequency is half of 8000 Hz.
        assertEquals(4000, window.getNyquist());

        // 12000 samples make 45 frames of 512 with a hop of 256. 1000 Hz at 8 kHz with a DFT of
        // 512 is bin 64; columns run from the highest bin down.
        float[] frame = gram(chart, 45 * 256).toArray(10 * 256, null, 256);
        int loudest = 0;
        for (int row = 0; row < frame.length; row++) {
            loudest = frame[row] > frame[loudest] ? row : loudest;
        }
        // Row 255 is bin 0, so row r is bin 255 - r.
        assertEquals(64, 255 - loudest);
    }

    @Test
    void appliesOnlyParametersThatDiffer() throws Exception {
        SignalChartWindow window = FxThread.call(SignalChartWindow::new);
        GramChart chart = FxThread.call(() -> window.createGramChart(null, "", ""));
        // The window starts with one sample: one frame of 256 bins.
        ObservableFloatArray first = gram(chart, 256);
        FxThread.call(() -> {
            window.applyGramParameters(new GramParameters(), chart);
            return null;
        });
        // Equal parameters must start no new computation: after 300 ms, the chart still holds the
        // very same array object.
        Thread.sleep(300);
        assertSame(first, FxThread.call(chart::getData));

        GramParameters wider = new GramParameters(FftUtils.Window.HAMMING, 1024, 2048, 75);
        FxThread.call(() -> {
            window.applyGramParameters(wider, chart);
            return null;
        });
        assertEquals(wider, chart.getGramParams());
        // A DFT of 2048 gives 1024 bins, so the single frame of the one-sample signal becomes 1024
        // values.
        assertEquals(1024, gram(chart, 1024).size());
    }

    @Test
    void aFailedImageExportReachesTheCaller() throws Exception {
        SignalChartWindow window = FxThread.call(SignalChartWindow::new);
        FxThread.call(() -> window.createGramChart(null, "", ""));
        Exception e = assertThrows(ExecutionException.class,
                () -> window.exportSignalPaneToPNG(dir.resolve("missing/all.png")).get(30, TimeUnit.SECONDS));
        assertInstanceOf(IOException.class, e.getCause());
    }
}
