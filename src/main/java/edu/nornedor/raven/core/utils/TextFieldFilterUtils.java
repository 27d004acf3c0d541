package edu.nornedor.raven.core.utils;

import java.text.DecimalFormatSymbols;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;
import java.util.regex.Pattern;

import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;

/**
 * Restricts what can be typed into a text field. A change that would leave text outside the
 * allowed form is refused, so the field keeps its previous text.
 */
public final class TextFieldFilterUtils {

    private TextFieldFilterUtils() {
    }

    /**
     * Accepts an unsigned number up to the given value. An empty field is accepted so the user
     * can clear it and type anew; a decimal part is accepted because the controllers put the
     * slider's value back as text such as "50.0" and treat a value they cannot read as an
     * integer as "keep the old value".
     *
     * @param field      the field to restrict
     * @param upperLimit the largest value accepted
     */
    public static void addNonNegativeIntegerFilterWithUpperLimit(TextField field, int upperLimit) {
        addFilter(field, text -> text.isEmpty()
                || (text.matches("\\d{1,10}(\\.\\d*)?") && Double.parseDouble(text) <= upperLimit));
    }

    /**
     * Accepts a decimal number without a sign, such as "2", "0.75" or the partial "1.", with the
     * default locale's decimal separator, the one NumberFormat.getInstance() reads (a comma in
     * German). An empty field is accepted.
     *
     * @param field the field to restrict
     */
    public static void addPositiveDoubleFilter(TextField field) {
        String separator = Pattern.quote(String.valueOf(DecimalFormatSymbols.getInstance().getDecimalSeparator()));
        addFilter(field, text -> text.matches("\\d*" + separator + "?\\d*"));
    }

    private static void addFilter(TextField field, Predicate<String> accepts) {
        UnaryOperator<TextFormatter.Change> filter =
                change -> accepts.test(change.getControlNewText()) ? change : null;
        field.setTextFormatter(new TextFormatter<>(filter));
    }
}
