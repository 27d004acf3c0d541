package edu.nornedor.ornith.raven.app.ltsa;

import edu.nornedor.ornith.raven.product.Application;
import edu.nornedor.ornith.raven.util.StyleUtils;

import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.stage.Stage;

/**
 * The program's start: opens the LTSA window.
 */
public class LtsaApp extends javafx.application.Application {

    private static LtsaApp instance;
    private Stage primaryStage;

    /** @param args passed on to JavaFX */
    public static void main(String[] args) {
        launch(args);
    }

    /** @return the running application */
    public static LtsaApp getInstance() {
        return instance;
    }

    /** @return the main window's stage */
    public Stage getPrimaryStage() {
        return primaryStage;
    }

    @Override
    public void start(Stage stage) throws IOException {
        instance = this;
        primaryStage = stage;
        // Controls take their date and number formats from the default locale as they are built,
        // so it is the chosen language before LtsaView.fxml loads.
        Locale.setDefault(Application.getLanguageManager().getActiveLocale());
        ResourceBundle bundle = Application.getLanguageManager().getResourceBundle("LTSA");
        FXMLLoader loader = new FXMLLoader(LtsaApp.class.getResource("LtsaView.fxml"), bundle);
        Scene scene = new Scene(loader.load());
        scene.getStylesheets().add(StyleUtils.getRavenCss().toExternalForm());
        stage.setScene(scene);
        stage.setTitle(bundle.getString("ltsa.title"));
        stage.getIcons().add(Application.getIcon());
        LtsaController controller = loader.getController();
        controller.setStage(stage);
        controller.initializeAccelerators(stage);
        // The close button quits the way File > Quit does, so the save prompts run and a Cancel
        // keeps the window open.
        stage.setOnCloseRequest(event -> {
            event.consume();
            controller.onQuit(null);
        });
        stage.show();
    }
}
