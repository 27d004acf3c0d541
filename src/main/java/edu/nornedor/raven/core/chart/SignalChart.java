package edu.nornedor.raven.core.chart;

import edu.nornedor.raven.core.colormap.InterpolatedColorMap;

import java.time.Instant;

/**
 * A chart that shows part of a signal. The window holding it tells it which samples and which
 * part of the vertical range are visible.
 *
 * @param <X> type of the horizontal axis values
 * @param <Y> type of the vertical axis values
 */
public interface SignalChart<X, Y> {

    /** @return the chart node itself */
    BaseChart getChart();

    /**
     * @param horizontalExtent the visible samples
     * @param verticalExtent   the visible part of the vertical range, -1 to 1
     */
    void updateVisibleExtent(HorizontalExtent horizontalExtent, VerticalExtent verticalExtent);

    /** @param colorMap the map the chart draws levels with */
    void setColorMap(InterpolatedColorMap colorMap);

    /** @return the name of the view, as shown in menus */
    String getViewName();

    /** @param instant the time that sample 0 stands for */
    void updateReferenceTime(Instant instant);

    /** @param b whether the time axis is shown */
    void setXAxisVisible(boolean b);

    /** @param b whether the vertical axis is shown */
    void setYAxisVisible(boolean b);
}
