package edu.nornedor.ornith.raven.app.ltsa;

import edu.nornedor.ornith.raven.product.Application;
import edu.nornedor.raven.core.audio.SignalSource;
import edu.nornedor.raven.core.ui.SignalInfoPanel;
import edu.nornedor.raven.core.view.LtsaParams;

import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.VBox;

/**
 * Shows a new signal's information with the pad-gaps choice, and asks for the LTSA parameters.
 * On OK the signal takes the pad-gaps choice.
 */
public class LtsaSignalAndInputDialog extends LtsaInputDialog {

    private final SignalController signalController;

    /** Creates the dialog with the signal part and the parameters form. */
    public LtsaSignalAndInputDialog() {
        this(new SignalController());
    }

    private LtsaSignalAndInputDialog(SignalController signalController) {
        super(signalController.box);
        this.signalController = signalController;
        setResultConverter(button -> {
            if (button == ButtonType.OK) {
                signalController.signal.setPadGaps(signalController.padGaps.isSelected());
            }
            return button;
        });
    }

    /** @return the signal part's controller */
    public SignalController getSignalController() {
        return signalController;
    }

    /** @return the parameters as entered */
    public LtsaParams getLtsaParams() {
        return getParamsController().getLtsaParams();
    }

    /** The signal part: the signal's information and the pad-gaps choice. */
    public static class SignalController {

        private final SignalInfoPanel info = new SignalInfoPanel(null);
        private final CheckBox padGaps = new CheckBox(
                Application.getLanguageManager().getResourceBundle("LTSA").getString("pad.gaps"));
        private final VBox box = new VBox(8, info, padGaps);
        private SignalSource signal;

        /** @param signal the signal shown, which takes the pad-gaps choice on OK */
        public void setSignalSource(SignalSource signal) {
            this.signal = signal;
            info.updateValues(signal);
            padGaps.setSelected(signal.isPadGaps());
        }
    }
}
