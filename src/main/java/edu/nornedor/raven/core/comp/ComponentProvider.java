package edu.nornedor.raven.core.comp;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;

/**
 * Loads a component from its FXML file and keeps its root node and controller together.
 *
 * @param <T> type of the component's controller
 */
public class ComponentProvider<T> {

    private final Parent root;
    private final T controller;

    /**
     * @param fxml      the component's FXML file
     * @param resources the bundle its texts come from
     * @throws IOException when the file cannot be loaded
     */
    public ComponentProvider(URL fxml, ResourceBundle resources) throws IOException {
        FXMLLoader loader = new FXMLLoader(fxml, resources);
        root = loader.load();
        controller = loader.getController();
    }

    /** @return the controller the FXML file names */
    public T getController() {
        return controller;
    }

    /** @return the component's root node */
    public Parent getRoot() {
        return root;
    }
}
