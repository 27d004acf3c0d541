package edu.nornedor.raven.core.utils;

import java.time.LocalDate;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.beans.value.WritableValue;
import javafx.scene.control.DateCell;
import javafx.scene.control.DatePicker;
import javafx.util.Duration;

/**
 * Small JavaFX helpers shared by the views.
 */
public final class FXUtils {

    private FXUtils() {
    }

    /**
     * An animation that moves a numeric property from its current value to another.
     *
     * @param property the property to animate
     * @param toValue  the value it ends at
     * @param millis   how long the move takes
     * @return the animation, not yet started
     */
    public static Animation simpleValueAnimation(WritableValue<Number> property, double toValue, double millis) {
        return new Timeline(new KeyFrame(Duration.millis(millis), new KeyValue(property, toValue)));
    }

    /**
     * Lets the picker offer only the days from min to max, both included.
     *
     * @param picker the date picker
     * @param min    the first day that can be picked
     * @param max    the last day that can be picked
     */
    public static void restrictDatePicker(DatePicker picker, LocalDate min, LocalDate max) {
        picker.setDayCellFactory(p -> new DateCell() {
            @Override
            public void updateItem(LocalDate item, boolean empty) {
                super.updateItem(item, empty);
                setDisable(empty || item.isBefore(min) || item.isAfter(max));
            }
        });
    }
}
