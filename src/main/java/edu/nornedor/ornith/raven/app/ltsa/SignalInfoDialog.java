/*
 * Lists a signal's files and marks each one present or missing. Each file is checked with
 * Files.exists once, in the constructor, which also fills the two counts, so the list and the
 * counts show the disk as it was when the dialog was built.
 */
package edu.nornedor.ornith.raven.app.ltsa;

import edu.nornedor.ornith.raven.util.StyleUtils;
import edu.nornedor.raven.core.audio.SignalFile;
import edu.nornedor.raven.core.audio.SignalSource;

import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.VBox;

/**
 * Lists a signal's files, each marked present or missing, with OK and Cancel.
 */
public class SignalInfoDialog extends Dialog<ButtonType> {

    /**
     * Set only in the constructor; with two present files and one missing, these end as 2 and 1.
     */
    private int existFilesCount;
    private int nonExistFilesCount;

    /** @param signal the signal to list */
    public SignalInfoDialog(SignalSource signal) {
        // Uses the default locale rather than the language manager; LtsaApp.start sets the default
        // to the active language.
        ResourceBundle bundle = ResourceBundle.getBundle("LTSA", Locale.getDefault());
        setTitle(bundle.getString("signal.information"));
        // String.valueOf turns a null root path into the text "null" instead of throwing.
        setHeaderText(String.valueOf(signal.getCommonRootPath()));
        ListView<String> list = new ListView<>();
        for (SignalFile file : signal.getFileList()) {
            boolean exists = Files.exists(file.getPath());
            if (exists) {
                existFilesCount++;
            } else {
                nonExistFilesCount++;
            }
            // The present or missing pattern takes the path as its only argument.
            list.getItems().add(MessageFormat.format(bundle.getString(exists ? "file.present.0" : "file.missing.0"),
                    file.getPath()));
        }
        // The summary pattern gets the present count first and the missing count second.
        Label summary = new Label(MessageFormat.format(bundle.getString("file.summary"), existFilesCount,
                nonExistFilesCount));
        getDialogPane().setContent(new VBox(10, list, summary));
        getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
        getDialogPane().getStylesheets().add(StyleUtils.getRavenCss().toExternalForm());
    }

    /** @return the number of files that exist */
    public int getExistFilesCount() {
        return existFilesCount;
    }

    /** @return the number of files that are missing */
    public int getNonExistFilesCount() {
        return nonExistFilesCount;
    }
}
