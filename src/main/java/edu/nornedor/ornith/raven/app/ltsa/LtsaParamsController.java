package edu.nornedor.ornith.raven.app.ltsa;

import edu.nornedor.ornith.raven.product.Application;
import edu.nornedor.raven.core.utils.FftUtils;
import edu.nornedor.raven.core.utils.TextFieldFilterUtils;
import edu.nornedor.raven.core.view.LtsaParams;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

/**
 * Controller of the LTSA parameters form: time and frequency resolution, window and frequency
 * axis. The form starts with the values last entered in this run.
 */
public class LtsaParamsController {

    private static LtsaParams lastParams = new LtsaParams();

    private final TextField timeResolution = new TextField(numbers().format(lastParams.getTimeResolution()));
    private final TextField frequencyResolution = new TextField(numbers().format(lastParams.getFrequencyResolution()));
    private final ComboBox<FftUtils.Window> window = new ComboBox<>();
    private final ComboBox<String> axis = new ComboBox<>();
    private final GridPane form = new GridPane();

    /** Builds the form. */
    public LtsaParamsController() {
        ResourceBundle bundle = Application.getLanguageManager().getResourceBundle("LTSA");
        TextFieldFilterUtils.addPositiveDoubleFilter(timeResolution);
        TextFieldFilterUtils.addPositiveDoubleFilter(frequencyResolution);
        window.getItems().addAll(FftUtils.Window.values());
        window.setValue(lastParams.getWindow());
        axis.getItems().addAll(bundle.getString("linear"), bundle.getString("hybrid.millidecades"));
        axis.getSelectionModel().select(lastParams.isHybridMilliDecades() ? 1 : 0);
        form.setHgap(8);
        form.setVgap(6);
        form.addRow(0, new Label(bundle.getString("time.resolution")), timeResolution);
        form.addRow(1, new Label(bundle.getString("frequency.resolution")), frequencyResolution);
        form.addRow(2, new Label(bundle.getString("window.type")), window);
        form.addRow(3, new Label(bundle.getString("frequency.axis")), axis);
    }

    /** @return the form */
    public GridPane getForm() {
        return form;
    }

    /** @return true while both resolutions are numbers above zero */
    public BooleanBinding validProperty() {
        return Bindings.createBooleanBinding(() -> positive(timeResolution) && positive(frequencyResolution),
                timeResolution.textProperty(), frequencyResolution.textProperty());
    }

    /** @return the parameters as entered; call only while they are valid */
    public LtsaParams getLtsaParams() {
        LtsaParams params = new LtsaParams();
        params.setTimeResolution(read(timeResolution));
        params.setFrequencyResolution(read(frequencyResolution));
        params.setWindow(window.getValue());
        params.setHybridMilliDecades(axis.getSelectionModel().getSelectedIndex() == 1);
        lastParams = params;
        return params;
    }

    private static boolean positive(TextField field) {
        // The filter lets only digits and one decimal separator through, so text without a digit
        // is all that fails to parse.
        return field.getText().matches(".*\\d.*") && read(field) > 0;
    }

    private static double read(TextField field) {
        return numbers().parse(field.getText(), new ParsePosition(0)).doubleValue();
    }

    /** The language's number format, as the playback rate field reads its own. */
    private static NumberFormat numbers() {
        NumberFormat format = NumberFormat.getInstance();
        // The filter lets no grouping separator through, so "3,600" could not be edited.
        format.setGroupingUsed(false);
        // A whole number keeps showing as "5.0", as in English it always has.
        format.setMinimumFractionDigits(1);
        return format;
    }
}
