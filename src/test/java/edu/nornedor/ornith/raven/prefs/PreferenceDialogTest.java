/*
 * Edits a private string preference through the shared PreferenceDialog and checks what reaches
 * the java.util.prefs store under the program's node. A random key keeps runs apart, and the
 * finally block removes the key from the store whatever the outcome. Each edit opens the dialog on
 * the FX thread, types into the field that shows the current value, and presses the given button.
 */
package edu.nornedor.ornith.raven.prefs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import edu.nornedor.ornith.raven.product.Application;
import edu.nornedor.raven.core.FxThread;

import java.util.UUID;
import java.util.prefs.Preferences;

import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;

class PreferenceDialogTest {

    private static final Preferences NODE = Preferences.userRoot().node("edu/nornedor/ornith/raven");

    @Test
    void okStoresAnEditedValueAndCancelDoesNot() throws Exception {
        // The key is also the first value, so its field can be found by its text.
        String key = "test." + UUID.randomUUID();
        Application.getPreferenceManager().createPrivateStringPreference(key, key);
        try {
            edit(key, "cancelled", ButtonType.CANCEL);
            // After Cancel the store still holds the first value, which is the key itself.
            assertEquals(key, storedValue(key));
            // This call also looks for the key as field text, so the dialog must show the stored
            // value again after a cancel.
            edit(key, "changed", ButtonType.OK);
            assertEquals("changed", storedValue(key));
        } finally {
            NODE.remove(key);
        }
    }

    private static void edit(String shown, String text, ButtonType button) throws Exception {
        FxThread.call(() -> {
            PreferenceDialog dialog = PreferenceDialog.getInstance();
            dialog.show();
            // The key is random, so it picks out exactly the field of this preference among all
            // text fields.
            dialog.getDialogPane().lookupAll(".text-field").stream().map(TextField.class::cast)
                    .filter(field -> field.getText().equals(shown)).findFirst().orElseThrow().setText(text);
            ((Button) dialog.getDialogPane().lookupButton(button)).fire();
            return null;
        });
    }

    /** Read as at the next start: a new manager on the same store. */
    private static String storedValue(String key) {
        // A new manager reads from the store itself, not from what the dialog's manager holds in
        // memory.
        return new PreferenceManager(NODE).createPrivateStringPreference(key, key).getValue();
    }
}
