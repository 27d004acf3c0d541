package edu.nornedor.ornith.raven.app.ltsa;

import javafx.application.Application;
import javafx.stage.Stage;

/**
 * The program's start: opens the LTSA window.
 */
public class LtsaApp extends Application {

    /** @return the running application */
    public static LtsaApp getInstance() {
        throw new UnsupportedOperationException("[window]");
    }

    /** @return the main window's stage */
    public Stage getPrimaryStage() {
        throw new UnsupportedOperationException("[window]");
    }

    @Override
    public void start(Stage stage) {
        throw new UnsupportedOperationException("[window]");
    }
}
