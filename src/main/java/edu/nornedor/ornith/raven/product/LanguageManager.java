package edu.nornedor.ornith.raven.product;

import edu.nornedor.ornith.raven.prefs.PreferenceManager;
import edu.nornedor.ornith.raven.prefs.StringPreference;
import edu.nornedor.ornith.raven.util.StyleUtils;

import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.stream.Stream;

import javafx.scene.control.ChoiceDialog;
import javafx.stage.Stage;

/**
 * Knows the language the program shows its texts in. The choice is a preference read at start,
 * so a new choice takes effect at the next start.
 */
public class LanguageManager {

    private final StringPreference language;
    private final Locale activeLocale;

    /** @param preferences where the chosen language is kept */
    public LanguageManager(PreferenceManager preferences) {
        language = preferences.createPrivateStringPreference("language", Locale.ENGLISH.toLanguageTag());
        activeLocale = Locale.forLanguageTag(language.getValue());
    }

    /** @return the language of this run */
    public Locale getActiveLocale() {
        return activeLocale;
    }

    /**
     * @param name the bundle's base name
     * @return the bundle in the active language
     */
    public ResourceBundle getResourceBundle(String name) {
        return ResourceBundle.getBundle(name, activeLocale);
    }

    /** Lets the user pick the language of the next start. */
    public void doSelectionDialog() {
        // Display name to language; the base bundles are English, other languages are those
        // that have their own bundles.
        Map<String, Locale> offered = new TreeMap<>();
        offered.put(Locale.ENGLISH.getDisplayLanguage(Locale.ENGLISH), Locale.ENGLISH);
        for (String code : Locale.getISOLanguages()) {
            Locale locale = new Locale(code);
            if (Stream.of("LTSA", "raven-core").allMatch(name -> ResourceBundle.getBundle(name, locale,
                    ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_DEFAULT))
                    .getLocale().equals(locale))) {
                offered.put(locale.getDisplayLanguage(locale), locale);
            }
        }
        ResourceBundle bundle = getResourceBundle("LTSA");
        Locale chosen = Locale.forLanguageTag(language.getValue());
        ChoiceDialog<String> dialog = new ChoiceDialog<>(chosen.getDisplayLanguage(chosen), offered.keySet());
        dialog.setTitle(bundle.getString("language.title"));
        dialog.setHeaderText(bundle.getString("language.next.start"));
        dialog.setContentText(bundle.getString("language.label"));
        dialog.getDialogPane().getStylesheets().add(StyleUtils.getRavenCss().toExternalForm());
        ((Stage) dialog.getDialogPane().getScene().getWindow()).getIcons().add(Application.getIcon());
        dialog.showAndWait().ifPresent(name -> {
            language.setValue(offered.get(name).toLanguageTag());
            Application.getPreferenceManager().storePreference(language);
        });
    }
}
