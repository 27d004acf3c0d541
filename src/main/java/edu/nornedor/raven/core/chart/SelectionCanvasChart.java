package edu.nornedor.raven.core.chart;

import javafx.beans.property.ObjectProperty;
import javafx.geometry.Bounds;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.chart.Axis;
import javafx.scene.shape.Line;

/**
 * A chart whose plot is drawn on a canvas between a time axis and a vertical axis, with a
 * selection overlay and a playback bar.
 *
 * @param <X> type of the horizontal axis values
 * @param <Y> type of the vertical axis values
 * @param <D> type of the data drawn
 */
public abstract class SelectionCanvasChart<X, Y, D> extends BaseChart {

    /**
     * @param xAxis    the time axis
     * @param yAxis    the vertical axis
     * @param axisType what the vertical axis shows, for the selection overlay
     */
    protected SelectionCanvasChart(Axis<X> xAxis, Axis<Y> yAxis, SelectionRegion.AxisType axisType) {
        throw new UnsupportedOperationException("[window]");
    }

    /** @return the bar drawn at the playback position */
    public Line getPlaybackBar() {
        throw new UnsupportedOperationException("[window]");
    }

    /** @param visible whether horizontal grid lines are drawn */
    public void setHorizontalGridLinesVisible(boolean visible) {
        throw new UnsupportedOperationException("[window]");
    }

    /** @param visible whether vertical grid lines are drawn */
    public void setVerticalGridLinesVisible(boolean visible) {
        throw new UnsupportedOperationException("[window]");
    }

    @Override
    public SelectionRegion getSelectionArea() {
        throw new UnsupportedOperationException("[window]");
    }

    @Override
    public Bounds getPlotBounds() {
        throw new UnsupportedOperationException("[window]");
    }

    /** @return the graphics context of the plot canvas */
    protected GraphicsContext getGraphicsContext() {
        throw new UnsupportedOperationException("[window]");
    }

    /** @return the plot canvas width */
    protected double getCanvasWidth() {
        throw new UnsupportedOperationException("[window]");
    }

    /** @return the plot canvas height */
    protected double getCanvasHeight() {
        throw new UnsupportedOperationException("[window]");
    }

    @Override
    protected void layoutChartChildren(double top, double left, double width, double height) {
        throw new UnsupportedOperationException("[window]");
    }

    /** Draws the plot once the axes and the canvas have their new size. */
    protected abstract void onLayoutChartChildren();

    /** @return the data drawn */
    public abstract D getData();

    /** @param data the data to draw */
    public abstract void setData(D data);

    /** @return the data property */
    public abstract ObjectProperty<D> dataProperty();
}
