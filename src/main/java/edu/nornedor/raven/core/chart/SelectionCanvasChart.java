package edu.nornedor.raven.core.chart;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.geometry.BoundingBox;
import javafx.geometry.Bounds;
import javafx.geometry.Side;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.chart.Axis;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;

/**
 * A chart whose plot is drawn on a canvas between a time axis (bottom) and a vertical axis
 * (left), with grid lines, a playback bar and a selection overlay over the plot.
 *
 * @param <X> type of the horizontal axis values
 * @param <Y> type of the vertical axis values
 * @param <D> type of the data drawn
 */
public abstract class SelectionCanvasChart<X, Y, D> extends BaseChart {

    private final Axis<X> xAxis;
    private final Axis<Y> yAxis;
    private final Canvas canvas = new Canvas();
    private final Path horizontalGridLines = new Path();
    private final Path verticalGridLines = new Path();
    private final Line playbackBar = new Line();
    private final SelectionRegion selectionArea;
    private ObservableValue<? extends Number> playbackPosition;

    /**
     * @param xAxis    the time axis
     * @param yAxis    the vertical axis
     * @param axisType what the vertical axis shows, for the selection overlay
     */
    protected SelectionCanvasChart(Axis<X> xAxis, Axis<Y> yAxis, SelectionRegion.AxisType axisType) {
        this.xAxis = xAxis;
        this.yAxis = yAxis;
        xAxis.setSide(Side.BOTTOM);
        yAxis.setSide(Side.LEFT);
        selectionArea = new SelectionRegion(xAxis, yAxis, axisType);
        // Placed by layoutChartChildren; unmanaged, so that redrawing its selections there does
        // not ask for another layout of the chart.
        selectionArea.setManaged(false);
        horizontalGridLines.getStyleClass().add("chart-grid-lines");
        verticalGridLines.getStyleClass().add("chart-grid-lines");
        // Only the selection overlay takes the mouse; what is drawn above it must let it through.
        horizontalGridLines.setMouseTransparent(true);
        verticalGridLines.setMouseTransparent(true);
        playbackBar.setMouseTransparent(true);
        playbackBar.setStrokeWidth(2);
        getChartChildren().addAll(canvas, horizontalGridLines, verticalGridLines, selectionArea, playbackBar,
                xAxis, yAxis);
    }

    /** @return the bar drawn at the playback position; its x is in plot coordinates */
    public Line getPlaybackBar() {
        return playbackBar;
    }

    /** @return the chart itself */
    public BaseChart getChart() {
        return this;
    }

    /** @param b whether the time axis is shown */
    public void setXAxisVisible(boolean b) {
        xAxis.setVisible(b);
    }

    /** @param b whether the vertical axis is shown */
    public void setYAxisVisible(boolean b) {
        yAxis.setVisible(b);
    }

    /** @param color colour of the playback bar */
    public void setPlaybackBarColor(Color color) {
        playbackBar.setStroke(color);
    }

    /** @param position the playback time, nanoseconds after the signal's reference */
    public void setPlaybackBarPositionProperty(ObservableValue<? extends Number> position) {
        playbackPosition = position;
        position.addListener(observable -> placePlaybackBar());
    }

    /** @return whether the playback bar is shown */
    public BooleanProperty getPlaybackBarVisibleProperty() {
        return playbackBar.visibleProperty();
    }

    @SuppressWarnings("unchecked")
    private void placePlaybackBar() {
        if (playbackPosition != null) {
            // The time axis is an InstantAxis, whose values are Long nanoseconds.
            double x = xAxis.getDisplayPosition((X) Long.valueOf(playbackPosition.getValue().longValue()));
            playbackBar.setStartX(x);
            playbackBar.setEndX(x);
        }
    }

    /** @param visible whether horizontal grid lines are drawn */
    public void setHorizontalGridLinesVisible(boolean visible) {
        horizontalGridLines.setVisible(visible);
    }

    /** @param visible whether vertical grid lines are drawn */
    public void setVerticalGridLinesVisible(boolean visible) {
        verticalGridLines.setVisible(visible);
    }

    @Override
    public SelectionRegion getSelectionArea() {
        return selectionArea;
    }

    @Override
    public Bounds getPlotBounds() {
        return new BoundingBox(canvas.getLayoutX(), canvas.getLayoutY(), canvas.getWidth(), canvas.getHeight());
    }

    /** @return the graphics context of the plot canvas */
    protected GraphicsContext getGraphicsContext() {
        return canvas.getGraphicsContext2D();
    }

    /** @return the plot canvas width */
    protected double getCanvasWidth() {
        return canvas.getWidth();
    }

    /** @return the plot canvas height */
    protected double getCanvasHeight() {
        return canvas.getHeight();
    }

    @Override
    protected void layoutChartChildren(double top, double left, double width, double height) {
        double yAxisWidth = snapSizeX(yAxis.prefWidth(height));
        double xAxisHeight = snapSizeY(xAxis.prefHeight(width));
        double plotLeft = left + yAxisWidth;
        double plotWidth = Math.max(0, width - yAxisWidth);
        double plotHeight = Math.max(0, height - xAxisHeight);
        xAxis.resizeRelocate(plotLeft, top + plotHeight, plotWidth, xAxisHeight);
        yAxis.resizeRelocate(left, top, yAxisWidth, plotHeight);
        // The axes are laid out now, not later in the pass, so that their scales are right when
        // the plot is drawn below. An axis asks for layout itself when its size or range changes;
        // asking here too would lay the chart out again on every pulse.
        xAxis.layout();
        yAxis.layout();

        canvas.relocate(plotLeft, top);
        canvas.setWidth(plotWidth);
        canvas.setHeight(plotHeight);
        selectionArea.resizeRelocate(plotLeft, top, plotWidth, plotHeight);
        playbackBar.setLayoutX(plotLeft);
        playbackBar.setStartY(top);
        playbackBar.setEndY(top + plotHeight);
        placePlaybackBar();

        verticalGridLines.getElements().clear();
        for (Axis.TickMark<X> tick : xAxis.getTickMarks()) {
            double x = snapPositionX(plotLeft + tick.getPosition()) + 0.5;
            verticalGridLines.getElements().addAll(new MoveTo(x, top), new LineTo(x, top + plotHeight));
        }
        horizontalGridLines.getElements().clear();
        for (Axis.TickMark<Y> tick : yAxis.getTickMarks()) {
            double y = snapPositionY(top + tick.getPosition()) + 0.5;
            horizontalGridLines.getElements().addAll(new MoveTo(plotLeft, y), new LineTo(plotLeft + plotWidth, y));
        }
        selectionArea.redraw();
        onLayoutChartChildren();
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
