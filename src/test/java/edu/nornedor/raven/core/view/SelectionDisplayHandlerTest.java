/*
 * Tests the view arithmetic of the selection display handler on an anonymous subclass with no
 * charts: a one-second signal of 48000 samples at 48 kHz, with Nyquist at 24000. The visible
 * sample extent and the vertical extent, which spans -1 to 1 when fully zoomed out, are the shared
 * state that zooming, scrolling and zooming to a selection change. Each test first sets up the
 * scrollbars and shows the whole signal.
 */
package edu.nornedor.raven.core.view;

import static org.junit.jupiter.api.Assertions.assertEquals;

import edu.nornedor.raven.core.FxThread;
import edu.nornedor.raven.core.audio.SignalSource;

import org.junit.jupiter.api.Test;

class SelectionDisplayHandlerTest {

    /** A window of 48000 samples at 48 kHz without charts. */
    private static SelectionDisplayHandler window() {
        SelectionDisplayHandler w = new SelectionDisplayHandler() {
            @Override public void activateChartPane() { }
            @Override public void setSignalSource(SignalSource signal) { }
            @Override public void updateVisibleRange() { }
            @Override public double getSampleRate() { return 48000; }
            @Override public long getTotalSignalSpan() { return 48000; }
            @Override public int getNyquist() { return 24000; }
            @Override public void setSelectionsVisible(boolean visible) { }
            @Override public SignalSource getSignalSource() { return null; }
            @Override protected long getSampleSize() { return 48000; }
        };
        w.setUpScrollbars();
        w.showSamples(0, 48000);
        return w;
    }

    @Test
    void zoomKeepsTheCentreAndStaysInsideTheSignal() throws Exception {
        FxThread.call(() -> {
            SelectionDisplayHandler w = window();
            w.showSamples(10000, 8000);
            // Zooming by 2 halves the 8000 samples around the centre 14000: 4000 wide, from 12000
            // to 16000.
            w.zoomX(2);
            assertEquals(12000, w.visibleSampleExtent.getStart());
            assertEquals(16000, w.visibleSampleExtent.getEnd());
            // Zooming by 0.5 doubles the view back to 8000 around 14000.
            w.zoomX(0.5);
            assertEquals(10000, w.visibleSampleExtent.getStart());
            assertEquals(18000, w.visibleSampleExtent.getEnd());
            // Zooming out near the start shifts the view rather than leave the signal.
            w.zoomX(0.25);
            // Zooming by 0.25 makes the view 32000 wide around 14000, which would start at -2000,
            // so it is shifted to 0 to 32000.
            assertEquals(0, w.visibleSampleExtent.getStart());
            assertEquals(32000, w.visibleSampleExtent.getEnd());
            // Zooming by 0.1 would make the view 320000 wide, more than the signal, so it is
            // capped at all 48000 samples.
            w.zoomX(0.1);
            assertEquals(48000, w.visibleSampleExtent.getSpan());

            // Vertical zoom by 4 shrinks the span of 2 to 0.5, centred on 0.
            w.zoomY(4);
            assertEquals(-0.25, w.visibleVerticalExtent.getLow(), 1e-9);
            assertEquals(0.25, w.visibleVerticalExtent.getHigh(), 1e-9);
            w.setVerticalScrollPosition(0.9);
            // The view cannot pass the top at 1, so moving to 0.9 ends at 0.5 to 1 and keeps the
            // span of 0.5.
            assertEquals(0.5, w.visibleVerticalExtent.getLow(), 1e-9);
            assertEquals(1, w.visibleVerticalExtent.getHigh(), 1e-9);
            w.zoomY(0.1);
            // Zooming out beyond the full range gives back all of -1 to 1.
            assertEquals(-1, w.visibleVerticalExtent.getLow(), 1e-9);
            assertEquals(1, w.visibleVerticalExtent.getHigh(), 1e-9);
            return null;
        });
    }

    @Test
    void scrollingMovesTheViewWithinTheSignal() throws Exception {
        FxThread.call(() -> {
            SelectionDisplayHandler w = window();
            w.showSamples(0, 4800);
            w.getHorizontalScrollbar().setValue(30000);
            // The scroll value 30000 is the view's centre: 4800 wide gives 27600 to 32400.
            assertEquals(27600, w.visibleSampleExtent.getStart());
            assertEquals(32400, w.visibleSampleExtent.getEnd());
            // An arrow moves a tenth of the view, a click in the track a whole view.
            w.getHorizontalScrollbar().setMax(48000 - 2400);
            w.getHorizontalScrollbar().decrement();
            // One arrow step moves a tenth of 4800, which is 480: from 27600 to 27120.
            assertEquals(27120, w.visibleSampleExtent.getStart());
            w.getHorizontalScrollbar().adjustValue(0);
            // Clicking the track toward 0 pages by one whole view: 27120 - 4800 = 22320.
            assertEquals(22320, w.visibleSampleExtent.getStart());
            w.setHorizontalScrollPosition(47000);
            // A position near the end is held back so the view ends at 48000 and keeps its width
            // of 4800.
            assertEquals(48000, w.visibleSampleExtent.getEnd());
            assertEquals(4800, w.visibleSampleExtent.getSpan());
            return null;
        });
    }

    @Test
    void zoomToSelectionShowsItsTimeAndBand() throws Exception {
        FxThread.call(() -> {
            SelectionDisplayHandler w = window();
            // The times come end first: 0.25 s to 0.5 s, which at 48 kHz is samples 12000 to
            // 24000. The band runs from 6000 to 12000 Hz.
            w.updateActiveSelection(500_000_000L, 250_000_000L, 12000, 6000, false);
            w.zoomToSelection(w.getActiveSelection());
            assertEquals(12000, w.visibleSampleExtent.getStart());
            assertEquals(24000, w.visibleSampleExtent.getEnd());
            // The vertical axis maps 0 Hz to -1 and 24000 Hz to 1, so 6000 Hz and 12000 Hz become
            // -0.5 and 0.
            assertEquals(-0.5, w.visibleVerticalExtent.getLow(), 1e-9);
            assertEquals(0, w.visibleVerticalExtent.getHigh(), 1e-9);
            return null;
        });
    }
}
