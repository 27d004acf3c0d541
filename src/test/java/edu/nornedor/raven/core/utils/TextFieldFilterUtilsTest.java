/*
 * Tests text field filters by replacing the whole text, as typing over a selection would, and
 * reading back what the field kept. A rejected change leaves the text from before. The integer
 * filter with limit 100 accepts 50.0 but refuses fractions, signs, letters and values over the
 * limit. The double filter accepts a trailing point and refuses negatives, letters and a second
 * point. Both filters accept an empty field.
 */
package edu.nornedor.raven.core.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import edu.nornedor.raven.core.FxThread;

import java.util.Locale;

import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;

class TextFieldFilterUtilsTest {

    /** Types the text over the field's text as a user would, and gives what the field then holds. */
    private static String type(TextField field, String text) {
        field.replaceText(0, field.getLength(), text);
        return field.getText();
    }

    @Test
    void eachFieldTakesOnlyUnsignedNumbersOfItsKindAndAnEmptyField() throws Exception {
        FxThread.call(() -> {
            TextField field = new TextField();
            TextFieldFilterUtils.addNonNegativeIntegerFilterWithUpperLimit(field, 100);
            assertEquals("75", type(field, "75"));
            assertEquals("50.0", type(field, "50.0"));
            assertEquals("100", type(field, "100"));
            // Every rejected entry leaves the 100 typed before, which is why 100 is the expected
            // text.
            assertEquals("100", type(field, "101"));
            assertEquals("100", type(field, "100.5"));
            assertEquals("100", type(field, "-5"));
            assertEquals("100", type(field, "+5"));
            assertEquals("100", type(field, "7a"));
            // Twenty digits are more than a long can hold; the entry is refused like the other bad
            // input.
            assertEquals("100", type(field, "99999999999999999999"));
            assertEquals("", type(field, ""));

            field = new TextField();
            TextFieldFilterUtils.addPositiveDoubleFilter(field);
            // A trailing point is kept, so a decimal number can be typed one character at a time.
            assertEquals("1.", type(field, "1."));
            assertEquals("0.75", type(field, "0.75"));
            assertEquals("0.75", type(field, "-1"));
            assertEquals("0.75", type(field, "2x"));
            assertEquals("0.75", type(field, "1.2.3"));
            assertEquals("", type(field, ""));

            // The decimal separator is the default locale's, as the number is read with it.
            Locale before = Locale.getDefault();
            Locale.setDefault(Locale.GERMAN);
            try {
                field = new TextField();
                TextFieldFilterUtils.addPositiveDoubleFilter(field);
                assertEquals("0,5", type(field, "0,5"));
                // Under the German locale the point is no decimal separator, so 0.5 is refused and
                // 0,5 stays.
                assertEquals("0,5", type(field, "0.5"));
            } finally {
                // The default locale is restored, so tests run later in the same JVM see the
                // original separator.
                Locale.setDefault(before);
            }
            return null;
        });
    }
}
