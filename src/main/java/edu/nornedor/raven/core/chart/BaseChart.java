package edu.nornedor.raven.core.chart;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.property.StringPropertyBase;
import javafx.collections.ObservableList;
import javafx.css.CssMetaData;
import javafx.css.Styleable;
import javafx.css.StyleableObjectProperty;
import javafx.css.StyleableProperty;
import javafx.css.converter.EnumConverter;
import javafx.embed.swing.SwingFXUtils;
import javafx.geometry.Bounds;
import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;
import javafx.scene.paint.CycleMethod;
import javafx.scene.paint.LinearGradient;
import javafx.scene.paint.Stop;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseChart extends Region {

    /**
     * The diagonal gradient is transparent from 10% to 90%, so violet shows only near the top-left
     * and bottom-right corners. Both borders are 2 wide, so swapping them leaves the content
     * insets, and with them the plot area, unchanged.
     */
    Border SELECTED_BORDER = new Border(new BorderStroke(
            new LinearGradient(0,0,1,1, true, CycleMethod.NO_CYCLE,
                    new Stop(0, Color.DARKVIOLET),
                    new Stop(0.1, Color.TRANSPARENT),
                    new Stop(0.9, Color.TRANSPARENT),
                    new Stop(1, Color.DARKVIOLET)),
            BorderStrokeStyle.SOLID, new CornerRadii(5), new BorderWidths(2)
    ));
    /**
     * Invisible, but it keeps the same 2-pixel inset as the selected border.
     */
    Border UNSELECTED_BORDER = new Border(new BorderStroke(
            Color.TRANSPARENT, BorderStrokeStyle.DASHED, CornerRadii.EMPTY, new BorderWidths(2)
    ));
    private static final double BORDER_WIDTH = 2;

    private final Label titleLabel = new Label();
    private final Pane chartContent = new Pane() {

        @Override
        protected void layoutChildren() {
            // The insets include the border. A 500 x 400 content pane with the 2-pixel border
            // passes top 2, left 2, width 496 and height 396. Note that top comes before left.
            double top = snappedTopInset();
            double left = snappedLeftInset();
            double bottom = snappedBottomInset();
            double right = snappedRightInset();
            double width = getWidth();
            double height = getHeight();
            double chartWidth = width - (left + right);
            double chartHeight = height - (top + bottom);
            layoutChartChildren(snapPosition(top), snapPosition(left),
                    snapSize(chartWidth), snapSize(chartHeight));
        }
        @Override
        public boolean usesMirroring() {
            // Read at each call, so changing the field takes effect on the next layout or render.
            return useChartContentMirroring;
        }
    };
    /**
     * Get the chart content area which contains plot area
     *
     * @return the content for this chart which contains all chart children including plot area
     */
    protected Pane getChartContent() {
        return this.chartContent;
    }
    boolean useChartContentMirroring = true;

    private StringProperty title = new StringPropertyBase() {
        // A null title does not clear space here; layoutChildren hides the label and gives the
        // content the full area.
        @Override protected void invalidated() { titleLabel.setText(get()); }

        @Override public Object getBean() {
            return BaseChart.this;
        }

        @Override public String getName() {
            return "title";
        }
    };

    /**
     * Get the title for this chart
     *
     * @return the text for the title, or null if no title is set
     */
    public final String getTitle() { return title.get(); }

    /**
     * Set a title for this chart
     *
     * @param title a string representing title for this chart
     */
    public final void setTitle(String title) {
        this.title.set(title);
    }

    /**
     * Title for the chart
     *
     * @return StringProperty
     */
    public final StringProperty titleProperty() {
        return title;
    }

    /**
     * Indicates where the title should be placed on this chart. Values of
     * top, right, bottom, and left are supported.
     */
    private ObjectProperty<Side> titleSide = new StyleableObjectProperty<Side>(Side.TOP) {

        @Override
        protected void invalidated() {
            // The title position depends on this side, so the chart must be laid out again.
            requestLayout();
        }

        @Override public CssMetaData<BaseChart, Side> getCssMetaData() {
            return StyleableProperties.TITLE_SIDE;
        }

        @Override public Object getBean() {
            return BaseChart.this;
        }

        @Override public String getName() {
            return "titleSide";
        }
    };

    /**
     * Returns the Side that is used to determine where the chart title will be placed.
     * @return the {@link javafx.geometry.Side} the title will be placed
     */
    public final Side getTitleSide() { return titleSide.get(); }

    /**
     * Set a side for the title to be placed.
     *
     * @param side {@link javafx.geometry.Side}
     */
    public final void setTitleSide(Side side) {
        titleSide.set(side);
    }
    /**
     * Side title property
     *
     * @return ObjectProperty<Side>
     */
    public final ObjectProperty<Side> titleSideProperty() {
        return titleSide;
    }

    //--------------------------------------------------------------------------
    // selected Property: whether this chart is selected
    //--------------------------------------------------------------------------

    private final BooleanProperty selected = new SimpleBooleanProperty(false) {
        @Override
        protected void invalidated() {
            requestLayout();
        }

        @Override
        public Object getBean() {
            return BaseChart.this;
        }

        @Override
        public String getName() {
            return "selected";
        }
    };

    /**
     * Check whether this chart is currently selected
     *
     * @return  {@code true} whether this chart is currently selected
     */
    public final boolean isSelected() { return selected.getValue(); }

    /**
     * Select or unselect the chart
     *
     * @return  the boolean property, which is true if this chart is currently selected
     */
    public final BooleanProperty selectedProperty() { return selected; }

    /**
     * Set chart to be selected and unselected
     * @param selected true if chart is selected
     */
    public void setSelected(boolean selected){
        // The border is swapped only here. Setting or binding selectedProperty directly requests a
        // layout but leaves the border as it was.
        this.selected.setValue(selected);

        if (this.selected.getValue()){
            chartContent.setBorder(SELECTED_BORDER);
        }else{
            chartContent.setBorder(UNSELECTED_BORDER);
        }
    }

    /**
     * Get the chart children, this children consists of the plot element of this chart
     *
     * @return an observablelist of children without the title
     */
    protected ObservableList<Node> getChartChildren() {
        return chartContent.getChildren();
    }

    /**
     * This chart can be dragged to create selection region,
     * this method get this chart's selection region
     *
     * @return the complete selection region for this chart
     */
    public abstract SelectionRegion getSelectionArea();

    /**
     * Get the plotting area of this chart
     *
     * @return a bounds for this chart which represents plot region
     */
    public abstract Bounds getPlotBounds();
    /**
     * A basic construction for all chart type
     *
     */
    public BaseChart() {
        titleLabel.setAlignment(Pos.CENTER);
        // The title takes keyboard focus only while accessibility is active.
        titleLabel.focusTraversableProperty().bind(Platform.accessibilityActiveProperty());
        // Added after the label, so the content draws above it wherever they overlap.
        getChildren().addAll(titleLabel, chartContent);
        getStyleClass().add("chart");
        titleLabel.getStyleClass().add("chart-title");

        chartContent.getStyleClass().add("chart-content");
        // Unmanaged, so this Region positions the pane itself in layoutChildren, and the pane acts
        // as a layout root. requestChartLayout relays out only the content.
        chartContent.setManaged(false);
        chartContent.setBorder(UNSELECTED_BORDER);
    }
    /**
     * Request a layout pass to be performed before the next scene is rendered. This will
     * cause the chart content layout method {@link #layoutChartChildren(double, double, double, double)}
     * to be called.
     */
    protected void requestChartLayout() { chartContent.requestLayout(); }

    protected abstract void layoutChartChildren(double top, double left, double width, double height);
    private static final Logger sLog = LoggerFactory.getLogger(LTSAChart.class);

    /**
     * The CSS styleable properties
     */
    private static class StyleableProperties {
        private static final CssMetaData<BaseChart, Side> TITLE_SIDE =
                new CssMetaData<BaseChart, Side>("-fx-title-side",
                        new EnumConverter<Side>(Side.class), Side.TOP) {

                    @Override
                    public boolean isSettable(BaseChart n) {
                        // CSS may not override a side that is bound.
                        return (n.titleSide == null || !n.titleSide.isBound());
                    }

                    @Override
                    public StyleableProperty<Side> getStyleableProperty(BaseChart n) {
                        return (StyleableProperty<Side>) n.titleSideProperty();
                    }
                };

        private static final List<CssMetaData<? extends Styleable, ?>> STYLEABLES;

        static {
            // Region's metadata is copied first so inherited properties stay styleable, then the
            // title side is appended.
            final List<CssMetaData<? extends Styleable, ?>> styleables =
                    new ArrayList<CssMetaData<? extends Styleable, ?>>(Region.getClassCssMetaData());
            styleables.add(TITLE_SIDE);
            STYLEABLES = Collections.unmodifiableList(styleables);
        }
    }


    @Override
    protected void layoutChildren(){
        final double top = snappedTopInset();
        final double left = snappedLeftInset();
        final double bottom = snappedBottomInset();
        final double right = snappedRightInset();
        final double w = getWidth();
        final double h = getHeight();

        // Example at the top: 500 x 400 with no insets and a label 20 high puts the label at (0,
        // 0, 500, 20) and the content at (0, 20, 500, 380). The other sides subtract the label's
        // preferred width or height the same way.
        if (getTitle() != null) {
            titleLabel.setVisible(true);
            if (getTitleSide().equals(Side.TOP)) {
                double labelHeight = snapSize(titleLabel.prefHeight(w - left - right));
                titleLabel.resizeRelocate(left, top, w - left - right, labelHeight);
                double tempTop = top + labelHeight;
                chartContent.resizeRelocate(left, tempTop, w - left - right, h - tempTop - bottom);
            } else if (getTitleSide().equals(Side.BOTTOM)) {
                double labelHeight = snapSize(titleLabel.prefHeight(w - left - right));
                titleLabel.resizeRelocate(left, h - bottom - labelHeight, w - left - right, labelHeight);
                double tempBottom = bottom + labelHeight;
                chartContent.resizeRelocate(left, top, w - left - right, h - top - tempBottom);
            } else if (getTitleSide().equals(Side.LEFT)) {
                double labelWidth = snapSize(titleLabel.prefWidth(h - top - bottom));
                titleLabel.resizeRelocate(left, top, labelWidth, h - top - bottom);
                double tempLeft = left + labelWidth;
                chartContent.resizeRelocate(tempLeft, top, w - tempLeft - right, h - top - bottom);
            } else if (getTitleSide().equals(Side.RIGHT)) {
                double labelWidth = snapSize(titleLabel.prefWidth(h - top - bottom));
                titleLabel.resizeRelocate(w - right - labelWidth, top, labelWidth, h - top - bottom);
                double tempRight = right + labelWidth;
                chartContent.resizeRelocate(left, top, w - left - tempRight, h - top - bottom);
            }
        } else {
            titleLabel.setVisible(false);
            chartContent.resizeRelocate(left, top, w - left - right, h - top - bottom);
        }
    }

    @Override
    protected double computeMinHeight(double width){
        // Fixed sizes; the width or height passed in is ignored.
        return 150d;
    }

    @Override
    protected double computeMinWidth(double height){
        return 200d;
    }

    @Override
    protected double computePrefWidth(double height){
        return 500d;
    }

    @Override
    protected double computePrefHeight(double width){
        return 400d;
    }

    /**
     * Get the CSS metadata of this class.
     *
     * @return the list of css styleable properties
     */
    public static List<CssMetaData<? extends Styleable, ?>> getClassCssMetaData() {
        return BaseChart.StyleableProperties.STYLEABLES;
    }

    @Override
    public List<CssMetaData<? extends Styleable, ?>> getCssMetaData() {
        return getClassCssMetaData();
    }

    /**
     * To export the chart to a PNG file
     *
     * @param exportTo path for output
     * @return completes when the file is written, or with the write error
     */
    public CompletableFuture<Void> exportToPNG(Path exportTo) {
        // snapshot must run on the FX thread, so this returns before the file is written. A
        // caller that needs the outcome waits on the returned future.
        CompletableFuture<Void> written = new CompletableFuture<>();
        Platform.runLater(()->{
            Pane region = getChartContent();
            boolean selected = false;
            // Deselected first so the violet border is not in the image, then restored afterwards.
            if (isSelected()) {
                selected = true;
                sLog.info("Set the chart to be unselected in order to export to PNG");
                setSelected(false);
            }
            // Only the content pane is captured, so the title is not part of the image.
            WritableImage image = region.snapshot(null, null);

            File output = exportTo.toFile();
            try {
                ImageIO.write(SwingFXUtils.fromFXImage(image, null), "png", output);
                sLog.info("Image saved successfully.");
            } catch (IOException e) {
                sLog.error("Failed to export image from chart" + e);
                written.completeExceptionally(e);
            }
            if (selected) {
                sLog.info("Done exporting the chart to image, reset the chart to be selected");
                setSelected(selected);
            }
            written.complete(null);
        });
        return written;
    }
}
