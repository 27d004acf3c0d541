/*
 * Shows one reused dialog with a label and text field for each preference. On each showing, the
 * grid and the field map are rebuilt from the preference manager's list. On OK, every field's text
 * is written back and stored, one preference at a time. Cancel stores nothing, and the next
 * showing rebuilds the fields, so unsaved edits are dropped.
 */
package edu.nornedor.ornith.raven.prefs;

import edu.nornedor.ornith.raven.product.Application;
import edu.nornedor.ornith.raven.util.StyleUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

/**
 * Shows the program's preferences and stores the changes on OK.
 */
public class PreferenceDialog extends Dialog<ButtonType> {

    private static PreferenceDialog instance;

    private final GridPane grid = new GridPane();
    /**
     * Keeps the rows' order, and its size gives the next row index.
     */
    private final Map<StringPreference, TextField> fields = new LinkedHashMap<>();

    private PreferenceDialog() {
        setTitle(Application.getLanguageManager().getResourceBundle("LTSA").getString("preferences.title"));
        getDialogPane().getStylesheets().add(StyleUtils.getRavenCss().toExternalForm());
        ((Stage) getDialogPane().getScene().getWindow()).getIcons().add(Application.getIcon());
        getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
        grid.setHgap(10);
        grid.setVgap(5);
        getDialogPane().setContent(grid);
        // Filled on each showing, as preferences are created as their classes load and values
        // change while the program runs.
        setOnShowing(e -> fill());
        setResultConverter(button -> {
            if (button == ButtonType.OK) {
                store();
            }
            return button;
        });
    }

    /** @return the one dialog */
    public static PreferenceDialog getInstance() {
        // Created on the first call and reused afterwards; nothing here guards against calls from
        // several threads.
        if (instance == null) {
            instance = new PreferenceDialog();
        }
        return instance;
    }

    private void fill() {
        grid.getChildren().clear();
        // Clearing the map keeps store() from writing fields left over from an earlier showing.
        fields.clear();
        for (StringPreference pref : Application.getPreferenceManager().getPreferences()) {
            TextField field = new TextField(pref.getValue());
            field.setPrefColumnCount(40);
            // Rows go 0, 1, 2 and so on, in the order the preferences were created.
            grid.addRow(fields.size(), new Label(pref.getKey()), field);
            fields.put(pref, field);
        }
    }

    private void store() {
        // Every preference is stored and flushed, changed or not.
        fields.forEach((pref, field) -> {
            pref.setValue(field.getText());
            Application.getPreferenceManager().storePreference(pref);
        });
    }
}
