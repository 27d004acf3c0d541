package edu.nornedor.raven.core.chart;

import javafx.beans.property.BooleanProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.paint.Color;

/**
 * A chart that draws a bar at the sound player's position while it plays.
 *
 * @param <Y> type of the chart's vertical axis values
 */
public interface PlaybackViewer<Y> {

    /** @param color colour of the bar */
    void setPlaybackBarColor(Color color);

    /** @param position the playback time, nanoseconds after the signal's reference */
    void setPlaybackBarPositionProperty(ObservableValue<? extends Number> position);

    /** @return whether the bar is shown */
    BooleanProperty getPlaybackBarVisibleProperty();
}
