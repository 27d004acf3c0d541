/*
 * Runs the JavaFX window that builds, shows, saves and exports an LTSA: the FXML fields are
 * injected, initialize wires the side panel, brightness and contrast, chart, event tables and
 * color maps, and setStage supplies the window that choosers, dialogs and the deferred shortcut
 * setup need. A signal comes from a chosen directory, a calendar dialog or a .ravensignal file. It
 * is then passed through one or more dialogs, and LTSAChartWindow generates the LTSA from the
 * parameters picked there; an existing LTSA can instead be loaded whole from a .ravenltsa file.
 * File reads and writes for signals, LTSAs and exports run on worker threads behind progress
 * dialogs, and their success handlers update the shared signal field and two modified flags. Those
 * flags decide whether showCloseConfirmationDialog asks to save before a new signal or LTSA
 * replaces the current one or before the application quits.
 */
package edu.nornedor.ornith.raven.app.ltsa;

import edu.nornedor.ornith.raven.cal.CalendarController;
import edu.nornedor.ornith.raven.cal.CalendarDialog;
import edu.nornedor.ornith.raven.prefs.PreferenceDialog;
import edu.nornedor.ornith.raven.prefs.StringPreference;
import edu.nornedor.ornith.raven.product.Application;
import edu.nornedor.ornith.raven.util.RavenAlert;
import edu.nornedor.ornith.raven.util.RavenFileUtils;
import edu.nornedor.ornith.raven.util.StyleUtils;
import edu.nornedor.raven.core.audio.SignalSource;
import edu.nornedor.raven.core.audio.SignalSourceBuilder;
import edu.nornedor.raven.core.chart.EventDefinition;
import edu.nornedor.raven.core.chart.SignalChart;
import edu.nornedor.raven.core.colormap.ColorMap;
import edu.nornedor.raven.core.colormap.ColorMapListCell;
import edu.nornedor.raven.core.colormap.InterpolatedColorMap;
import edu.nornedor.raven.core.comp.ComponentProvider;
import edu.nornedor.raven.core.table.EventTabPaneController;
import edu.nornedor.raven.core.ui.AboutDialog;
import edu.nornedor.raven.core.ui.ProgressDialogWithCancel;
import edu.nornedor.raven.core.ui.RavenProgressDialog;
import edu.nornedor.raven.core.ui.RavenToggleAction;
import edu.nornedor.raven.core.ui.SignalInfoPanel;
import edu.nornedor.raven.core.utils.FXUtils;
import edu.nornedor.raven.core.utils.ParseUtils;
import edu.nornedor.raven.core.utils.TextFieldFilterUtils;
import edu.nornedor.raven.core.view.LTSAChartWindow;
import edu.nornedor.raven.core.view.LtsaParams;
import edu.nornedor.raven.core.view.WaveViewController;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Locale;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Slider;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TextField;
import javafx.scene.control.ToolBar;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.apache.commons.io.FileUtils;
import org.controlsfx.control.Notifications;
import org.controlsfx.dialog.ProgressDialog;
import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.materialdesign2.MaterialDesignC;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LtsaController {
    private static final Logger sLog = LoggerFactory.getLogger(LtsaController.class);
    /**
     * Static, so every controller instance shares one spectrogram window; it is built on first
     * request in showWaveSpectrogramView and set back to null on a failed load or in
     * closeSpectrogramStage, so the next request builds a fresh stage and WaveViewController.
     */
    private static Stage stgSpectrogram;
    /**
     * Set in initialize and read by every user-facing string lookup, so no handler or dialog
     * method may run before initialize has finished.
     */
    private static ResourceBundle resourceBundle;

    @FXML public BorderPane chartPane;
    @FXML public VBox vBoxRoot;
    @FXML public VBox boxSignalInfo;
    @FXML public Button btnGram;
    @FXML private Button btnSidePanel;
    @FXML public MenuItem newLTSA;
    /**
     * Lists the color maps; picking one applies it to the chart, inverted first when the invert
     * toggle is on.
     */
    @FXML public ComboBox<ColorMap> cboxColor;


    /**
     * The invert toggle is inserted into this toolbar right after cboxColor by addColorMaps.
     */
    @FXML
    public ToolBar toolBar;
    /**
     * Bounded to the signal's first and last UTC day by updateDatePicker; picking a day zooms the
     * chart through datePickListener.
     */
    @FXML private DatePicker datePick;

    /**
     * Its first divider sets the side panel width as a fraction from 0 to 1; a position of 0.05 or
     * less counts as collapsed.
     */
    @FXML
    private SplitPane splitPaneH;
    /**
     * initChart appends the event table pane loaded from FXML to this split pane.
     */
    @FXML
    private SplitPane splitPaneV;
    /**
     * Holds the chart window's horizontal scrollbar, added in initChart.
     */
    @FXML
    private GridPane gridPaneH;
    /**
     * Holds the chart window's vertical scrollbar, added in initChart.
     */
    @FXML
    private GridPane gridPaneV;

    // LTSA input parameters
    @FXML public Label labelTimeResol;
    /**
     * Like the other parameter labels here, filled from the chart's current LtsaParams by
     * updateLTSAInputParamsPane after each generate or load.
     */
    @FXML public Label labelFreqResol;
    @FXML public Label labelAxis;
    @FXML public Label labelWindowType;
    @FXML public Label labelWindowSize;
    @FXML public Label labelDftSize;
    @FXML public Label labelHopSize;
    @FXML public Label labelAvePerFrame;
    @FXML public Label labelTotalFrames;
    @FXML public Label labelBins;


    /**
     * Created on first use and shared by onNewLTSA and onNewLTSATemporal; its title is set only
     * when it is created, so whichever of the two runs first fixes the title it shows.
     */
    private DirectoryChooser directoryChooser;
    /**
     * Created in initChart; holds the LTSA data and does generation, loading, saving, export, zoom
     * and color handling for this controller.
     */
    private LTSAChartWindow chartWindow;
    /**
     * The current signal source: null until a signal is built, opened or read back with an LTSA,
     * and replaced by each of those paths.
     */
    private SignalSource signal;

    /**
     * Owner window for all choosers; the shortcut setup that initialize defers with runLater reads
     * its scene, so setStage must be called before that runnable runs.
     */
    private Stage myStage;

    public TextField txfdBrightness;
    public TextField txfdContrast;
    public Slider sldBrightness;
    public Slider sldContrast;
    /**
     * Null until loadWaveViewControl first succeeds; saveAndClearWaveViewSelections treats null as
     * nothing to save.
     */
    private WaveViewController waveViewController;

    /**
     * Preference keys, one per kind of chooser, so each chooser reopens in the directory last used
     * for that kind of file.
     */
    private static final String LAST_DIR = "new.ltsa.last.directory";
    private static final String LAST_SIGNAL_DIR = "ltsa.last.signal.directory";
    private static final String LAST_LTSA_DIR = "ltsa.last.ltsa.directory";
    private static final String LAST_CSV_DIR = "ltsa.last.ltsaToCSV.directory";
    private static final String LAST_PNG_DIR = "ltsa.last.ltsaToPNG.directory";
    private static final String LAST_TABLE_DIR = "ltsa.last.table.directory";

    /**
     * Each preference defaults to the user's home directory and is stored again right after the
     * user picks a location with the matching chooser.
     */
    private static final StringPreference lastDir = Application.getPreferenceManager()
            .createPrivateStringPreference(LAST_DIR, FileUtils.getUserDirectoryPath());
    private static final StringPreference lastSignalDir = Application.getPreferenceManager()
            .createPrivateStringPreference(LAST_SIGNAL_DIR, FileUtils.getUserDirectoryPath());
    private static final StringPreference lastLTSADir = Application.getPreferenceManager()
            .createPrivateStringPreference(LAST_LTSA_DIR, FileUtils.getUserDirectoryPath());
    private static final StringPreference lastCSVDir = Application.getPreferenceManager()
            .createPrivateStringPreference(LAST_CSV_DIR, FileUtils.getUserDirectoryPath());
    private static final StringPreference lastPNGDir = Application.getPreferenceManager()
            .createPrivateStringPreference(LAST_PNG_DIR, FileUtils.getUserDirectoryPath());
    private static final StringPreference lastTableDir = Application.getPreferenceManager()
            .createPrivateStringPreference(LAST_TABLE_DIR, FileUtils.getUserDirectoryPath());
    private SignalInfoPanel signalInfoPanel;
    /**
     * The choosers are created on first use and kept, so filters and titles are set once while the
     * start directory is refreshed from preferences before each showing.
     */
    private FileChooser saveSignalChooser;
    private FileChooser openSignalFileChooser;
    private FileChooser saveLTSAChooser;
    private FileChooser exportLTSAToCSVChooser;
    private FileChooser exportLTSAToPNGChooser;
    private FileChooser openLTSAFileChooser;
    private FileChooser saveTableChooser;
    private FileChooser openTableChooser;
    /**
     * Kept as a field because setupLTSA reads the chosen parameters from it after
     * displaySignalAndParamDialog returns; each call of that method replaces it.
     */
    private LtsaSignalAndInputDialog ltsaSignalAndInputDialog;

    /**
     * Created in addColorMaps; its selected state decides whether a newly picked color map is
     * applied inverted.
     */
    private RavenToggleAction invertAction;
    /**
     * Stays null if initChart cannot load the event table FXML; the table handlers check for that
     * before use.
     */
    private EventTabPaneController eventTabPaneController;
    /**
     * These are true only while the in-memory LTSA or signal differs from what was last saved or
     * loaded. They drive the prompt in showCloseConfirmationDialog.
     */
    private boolean ltsaModified = false;
    private boolean signalModified = false;
    /** The thread of the last LTSA save, which quitting waits for. */
    private Thread ltsaSaving;

    /**
     * The divider position, as a fraction of the split pane width from 0 to 1, that the side panel
     * returns to when reopened.
     */
    private double sidePanelPreviousPosition;

    @FXML
    public void initialize() {
        // The default locale is set first because initChart loads the raven-core bundle for
        // Locale.getDefault().
        Locale.setDefault(Application.getLanguageManager().getActiveLocale());
        System.out.println("Initialize is being called");
        resourceBundle = Application.getLanguageManager().getResourceBundle("LTSA");

        // Order matters: initChart creates chartWindow, and addColorMaps must follow it because
        // selecting the default map fires the combo box action, which calls
        // chartWindow.setColorMap; the brightness and contrast listeners only read chartWindow
        // later, when they fire.
        addSignalInfoPane();
        initBrightnessAndContrast();
        initChart();
        addColorMaps();
        // Do this last, because it requires scenes to be set up.
        Platform.runLater(() -> {
            Scene scene = myStage.getScene();
            // Shortcut+G and Shortcut+N fire the button and menu item, so their own handlers run
            // as on a click; Shortcut+O and F1 to F6 call the handlers directly with a null event,
            // which those handlers never read.
            scene.getAccelerators().put(new KeyCodeCombination(KeyCode.G, KeyCombination.SHORTCUT_DOWN),
                    () -> btnGram.fire());
            scene.getAccelerators().put(new KeyCodeCombination(KeyCode.N, KeyCombination.SHORTCUT_DOWN),
                    () -> newLTSA.fire());
            scene.getAccelerators().put(new KeyCodeCombination(KeyCode.O, KeyCombination.SHORTCUT_DOWN),
                    () -> onOpenLTSA(null));
            scene.getAccelerators().put(new KeyCodeCombination(KeyCode.F1),
                    () -> onZoomInH(null));
            scene.getAccelerators().put(new KeyCodeCombination(KeyCode.F2),
                    () -> onZoomOutH(null));
            scene.getAccelerators().put(new KeyCodeCombination(KeyCode.F3),
                    () -> onZoomInV(null));

            scene.getAccelerators().put(new KeyCodeCombination(KeyCode.F4),
                    () -> onZoomOutV(null));

            scene.getAccelerators().put(new KeyCodeCombination(KeyCode.F5),
                    () -> onZoomAllH(null));

            scene.getAccelerators().put(new KeyCodeCombination(KeyCode.F6),
                    () -> onZoomAllV(null));

        });

        // A divider above 0.05 means the panel is open: its position is saved, the divider slides
        // to 0 and the arrow turns to 180°. Otherwise the divider slides back to the saved
        // fraction, for example 0.3 if it was at 0.3 when closed. The field starts at 0, so before
        // any open position is recorded a restore slides to 0.
        btnSidePanel.setOnAction(event -> {
            double dividerPosition = splitPaneH.getDividers().get(0).getPosition();
            if (dividerPosition > 0.05) {
                sidePanelPreviousPosition = dividerPosition;
                FXUtils.simpleValueAnimation(splitPaneH.getDividers().get(0).positionProperty(), 0, 400).playFromStart();
                FXUtils.simpleValueAnimation(btnSidePanel.rotateProperty(), 180, 400).playFromStart();
            } else {
                FXUtils.simpleValueAnimation(splitPaneH.getDividers().get(0).positionProperty(), sidePanelPreviousPosition, 400).playFromStart();
                FXUtils.simpleValueAnimation(btnSidePanel.rotateProperty(), 0, 400).playFromStart();
            }
        });
        // A resize with a positive width records the current divider fraction as the restore
        // target, unless the panel is collapsed, and turns the arrow back to 0°.
        splitPaneH.widthProperty().addListener((observable, oldValue, newValue) -> {
           if (newValue.doubleValue() > 0) {
               double position = splitPaneH.getDividers().get(0).getPosition();
               if (position > 0.05) {
                   sidePanelPreviousPosition = position;
               }
               FXUtils.simpleValueAnimation(btnSidePanel.rotateProperty(), 0, 400).playFromStart();
           } else {
               FXUtils.simpleValueAnimation(btnSidePanel.rotateProperty(), 180, 400).playFromStart();
           }
        });
    }

    /**
     * When initialize calls this, signal is still null; the panel is refreshed through
     * updateValues whenever a signal is loaded or an LTSA generated.
     */
    private void addSignalInfoPane() {
        signalInfoPanel = new SignalInfoPanel(signal);
        boxSignalInfo.getChildren().add(signalInfoPanel);
        signalInfoPanel.updateValues(null);
    }


    /**
     * Method to populate the color map combo box using instances from the color map factory method.
     */
    private void addColorMaps() {
        // The list cells and the button cell are set separately so that both the open list and the
        // closed combo box draw each map with ColorMapListCell.
        cboxColor.setCellFactory((param) -> new ColorMapListCell());
        cboxColor.setButtonCell(new ColorMapListCell());
        cboxColor.getItems().addAll(InterpolatedColorMap.createColorMaps());
        // The toggle exists before the default map is selected, as the handler below reads it.
        invertAction = new RavenToggleAction(resourceBundle.getString("invert.color.map"), FontIcon.of(MaterialDesignC.CONTRAST_BOX, 25));
        // The cast requires every item to be an InterpolatedColorMap; with the toggle on, an
        // inverted copy is made so that a new pick keeps the inversion.
        cboxColor.setOnAction(new EventHandler<>() {
            @Override
            public void handle(ActionEvent t) {
                InterpolatedColorMap map = (InterpolatedColorMap) cboxColor.getValue();
                sLog.info("Color Map selected: " + map.getName());
                if (invertAction.getSelected()) {
                    InterpolatedColorMap invMap = InterpolatedColorMap.createInvertedColorMap(map);
                    chartWindow.setColorMap(invMap);
                } else {
                    chartWindow.setColorMap(map);
                }
            }
        });

        // Matched by name, not by identity, against the chart's default map; if no name matches,
        // nothing is selected and no color map is applied here.
        for (ColorMap map : cboxColor.getItems()) {
            if (map.getName().equals(LTSAChartWindow.defaultColorMap.getName())) {
                sLog.info("Select LTSAChartWindow.defaultColorMap at init: " + map.getName());
                cboxColor.getSelectionModel().select(map);
                break;
            }
        }
        // indexOf gives -1 when cboxColor is not in the toolbar, which puts the toggle at index 0.
        int cboxIdx = toolBar.getItems().indexOf(cboxColor);
        toolBar.getItems().add(cboxIdx + 1, invertAction.getToolbarItem());
        // Toggling inverts whatever map the chart shows now, without going back through the combo
        // box.
        invertAction.setOnAction((e) -> {
            chartWindow.invertColorMap();
        });
    }

    private void initBrightnessAndContrast() {
        // The filters keep both fields to non-negative whole numbers no greater than 100, so the
        // committed text parses within the slider's range.
        TextFieldFilterUtils.addNonNegativeIntegerFilterWithUpperLimit(txfdBrightness, 100);
        TextFieldFilterUtils.addNonNegativeIntegerFilterWithUpperLimit(txfdContrast, 100);
        brightnessTextFieldAndSliderHandlers();
        contrastTextFieldAndSliderHandlers();
    }

    /**
     * Text is committed on Enter or when the field loses focus; a slider move writes its value
     * back as text and sets brightness, so the slider at 75 shows "75" and sets brightness 0.75.
     */
    private void brightnessTextFieldAndSliderHandlers() {
        txfdBrightness.setOnAction(event -> {
            updateBrightnessSliderFromTextField();
        });

        txfdBrightness.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue) {
                updateBrightnessSliderFromTextField();
            }
        });

        // Listeners on the value property fire only on a real change, so setting the slider to its
        // current value does not call the chart again.
        sldBrightness.valueProperty().addListener((observable, oldValue, newValue) -> {
            txfdBrightness.textProperty().setValue(String.valueOf(newValue.intValue()));
            chartWindow.setBrightness(newValue.intValue() / 100.0);
        });

    }

    /**
     * Empty, null or trailing-"." text is reset to the slider's whole value; otherwise "42" moves
     * the slider to 42 and sets brightness 0.42. A parse failure is only logged and leaves both
     * the text and the slider as they were.
     */
    private void updateBrightnessSliderFromTextField() {
        String input = txfdBrightness.getText();
        if (input == null || input.equals("") || input.endsWith(".")) {
            sLog.error("invalid int entered for TextField, not set to: " + txfdBrightness.getText() +
                    "reset to original value " + sldBrightness.getValue());
            txfdBrightness.textProperty().setValue(String.valueOf((int) sldBrightness.getValue()));
        } else {
            try {
                int textValue = Integer.parseInt(input);
                sldBrightness.setValue(textValue);
                chartWindow.setBrightness(textValue / 100.0);
            } catch (NumberFormatException e) {
                sLog.error("invalid int entered for textField, not set to: " + txfdBrightness.getText());
            }
        }
    }

    /**
     * Same wiring as brightnessTextFieldAndSliderHandlers, for contrast.
     */
    private void contrastTextFieldAndSliderHandlers() {
        txfdContrast.setOnAction(event -> {
            updateContrastSliderFromTextField();
        });

        txfdContrast.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue) {
                updateContrastSliderFromTextField();
            }
        });

        sldContrast.valueProperty().addListener((observable, oldValue, newValue) -> {
            txfdContrast.textProperty().setValue(String.valueOf(newValue.intValue()));
            chartWindow.setContrast(newValue.intValue() / 100.0);
        });
    }

    /**
     * Same rules as updateBrightnessSliderFromTextField: "30" sets the slider to 30 and contrast
     * to 0.3.
     */
    private void updateContrastSliderFromTextField() {
        String input = txfdContrast.getText();
        if (input == null || input.equals("") || input.endsWith(".")) {
            sLog.error("invalid int entered for TextField, not set to: " + txfdContrast.getText() +
                    "reset to original value " + sldContrast.getValue());
            txfdContrast.textProperty().setValue(String.valueOf((int) sldContrast.getValue()));
        } else {
            try {
                int textValue = Integer.parseInt(input);
                sldContrast.setValue(textValue);
                chartWindow.setContrast(textValue / 100.0);
            } catch (NumberFormatException e) {
                sLog.error("invalid int entered for textField, not set to: " + txfdContrast.getText());
            }
        }
    }

    /**
     * New LTSA submenu event.
     *
     * @param actionEvent
     */
    @FXML
    public void onNewLTSA(ActionEvent actionEvent) {
        // The current LTSA and signal may only be replaced once the unsaved-changes prompt has
        // been answered with Yes or No.
        if (!showCloseConfirmationDialog()) {
            sLog.debug("User cancelled closing of previous LTSA");
            return; //user clicks cancel in saving dialog or close icon of dialog
        }
        // The open event tables are offered for saving and closed before the new directory is
        // chosen.
        offerToSaveAndRemoveAllEventTables();
        if (directoryChooser == null) {
            directoryChooser = new DirectoryChooser();
            directoryChooser.setTitle(resourceBundle.getString("select.directory.of.sound.files.to.create.new.ltsa"));
        }
        RavenFileUtils.setLastDirFromPref(lastDir, directoryChooser);
        File dataRoot = directoryChooser.showDialog(myStage);
        if (dataRoot != null) {
            sLog.debug("Creating signal for directory " + dataRoot.toString());
            // The parent of the chosen folder is stored, so choosing /data/site1 reopens the
            // chooser in /data where sibling folders are listed.
            lastDir.setValue(dataRoot.getParent());
            Application.getPreferenceManager().storePreference(lastDir);
            // Returns at once: the signal is built on a worker thread and setupLTSA runs from its
            // success handler.
            createSignal(dataRoot.toPath());
        } else {
            sLog.debug("User cancelled file choice dialog");
        }
    }//end onNewLTSA

    /**
     * Same opening steps as onNewLTSA, but the signal comes from the calendar dialog for the
     * chosen directory, and the dialogs run on the FX thread in sequence.
     */
    public void onNewLTSATemporal(ActionEvent actionEvent) {
        if (!showCloseConfirmationDialog()) {
            return; //user clicks cancel in saving dialog or close icon of dialog
        }
        offerToSaveAndRemoveAllEventTables();
        if (directoryChooser == null) {
            directoryChooser = new DirectoryChooser();
            directoryChooser.setTitle(resourceBundle.getString("select.data.directory"));
        }
        RavenFileUtils.setLastDirFromPref(lastDir, directoryChooser);
        File dataRoot;
        try {
            dataRoot = directoryChooser.showDialog(myStage);
            if (dataRoot == null) return;
            lastDir.setValue(dataRoot.getParent());
            Application.getPreferenceManager().storePreference(lastDir);

            CalendarController calendarController = CalendarController.getInstance();
            // Data from an earlier directory is cleared before the new directory is set on the
            // shared calendar controller.
            calendarController.clearData();
            calendarController.setData(dataRoot.toPath());
            Optional<SignalSource> result = CalendarDialog.getInstance().showAndWait();
            // An empty result means the calendar dialog was dismissed without a signal; the
            // current signal and LTSA stay.
            if (result.isEmpty()) return;
            signal = result.get();
            signal.getCommonRootPath();
            // The signal exists only in memory at this point, so it counts as unsaved.
            signalModified = true;
        } catch (RuntimeException re) {
            throw new RuntimeException(re);
        }
        showSignalInfoAndInputParamsDialogs();
    }//end onNewLTSATemporal()

    /**
     * Open Signal from Menu item.
     *
     * @param actionEvent open signal event.
     */
    @FXML
    public void onOpenSignal(ActionEvent actionEvent) {
        if (!showCloseConfirmationDialog()) {
            sLog.debug("User cancelled operation");
            return; //user clicks cancel in saving dialog or close icon of dialog
        }
        offerToSaveAndRemoveAllEventTables();
        if (openSignalFileChooser == null) {
            openSignalFileChooser = new FileChooser();
            openSignalFileChooser.setTitle(resourceBundle.getString("select.signal.source.file.to.create.ltsa"));
            FileChooser.ExtensionFilter filter = new FileChooser.ExtensionFilter("Raven Signal", "*.ravensignal");
            openSignalFileChooser.getExtensionFilters().add(filter);
        }
        RavenFileUtils.setLastDirFromPref(lastSignalDir, openSignalFileChooser);
        File file = openSignalFileChooser.showOpenDialog(myStage);
        // A cancelled chooser gives null, and a file that does not exist is also only logged.
        if (file != null && file.exists()) {
            lastSignalDir.setValue(file.getParent());
            Application.getPreferenceManager().storePreference(lastSignalDir);
            // Open signal file, model it, and display the information
            // Create task with protected call method to load signal from file
            Task<SignalSource> task = new Task<>() {
                @Override
                protected SignalSource call() throws IOException {
                    SignalSource source = null;
                    try {
                        source = SignalSource.load(file.toPath());
                    } catch (IOException e) {
                        sLog.error("Error opening signal source file: " + file.toPath());
                        // Windows can only be made on the FX thread.
                        Platform.runLater(() -> {
                            Alert alert = RavenAlert.error(file.toPath().toString(),
                                    resourceBundle.getString("error.opening.signal"));
                            alert.setHeaderText(resourceBundle.getString("an.error.occurred.when.opening.the.signal"));
                            alert.showAndWait();
                        });
                        // The task fails, so the signal shown stays.
                        throw e;
                    }
                    return source;
                }
            };
            // Starting the thread before setOnSucceeded is set is allowed: the task's success is
            // delivered on the FX thread, which is busy running this method, so the handler is in
            // place before it can run.
            new Thread(task).start();

            //Build signal dialog
            RavenProgressDialog signalDialog = new RavenProgressDialog(task);
            signalDialog.getDialogPane().getStylesheets().add(StyleUtils.getRavenCss().toExternalForm());
            signalDialog.setTitle(resourceBundle.getString("opening.signal"));
            signalDialog.setHeaderText(MessageFormat.format((resourceBundle.getString("reading.file.information.0")), file.toPath()));
            signalDialog.show();

            //after the task and dialog are built and created, set them to call on success and close on succeeded.
            task.setOnSucceeded(
                    (e) -> {
                        // The loaded signal becomes current even if the root path check that
                        // follows fails.
                        signal = task.getValue();
                        if (validateRootPath(signal)) {
                            // The signal matches its file on disk, so nothing about it is unsaved.
                            signalModified = false;
                            showSignalInfoAndInputParamsDialogs();
                        } else {
                            sLog.debug("Invalid signal source root path");
                        }
                        signalDialog.close();
                    }
            );
        } else {
            sLog.debug("Invalid SignalSource file. File: " + (file == null ? "null" : file.toString()));
        }
    }

    /**
     * Displays the info dialog for the signal source and the LTSA input parameters dialog.
     */
    private void showSignalInfoAndInputParamsDialogs() {
        // Initialize signal info dialog
        SignalInfoDialog dialog = new SignalInfoDialog(signal);
        Optional<ButtonType> buttonType = dialog.showAndWait();
        if (buttonType.isPresent() && buttonType.get().getButtonData() == ButtonBar.ButtonData.OK_DONE) {
            if (dialog.getNonExistFilesCount() > 0) {
                String alertText = resourceBundle.getString("ltsa.files.missing") + "\n\n";
                alertText += MessageFormat.format(resourceBundle.getString("file.summary"), dialog.getExistFilesCount(),
                        dialog.getNonExistFilesCount());
                Alert alert = RavenAlert.alert(Alert.AlertType.WARNING, alertText, ButtonType.YES, ButtonType.NO);
                Optional<ButtonType> warningOption = alert.showAndWait();
                if (warningOption.isPresent() && warningOption.get().getButtonData() == ButtonBar.ButtonData.YES) {
                    signal = SignalSource.getSignalSourceWithoutMissingFiles(signal);
                    displayInputParamsDialog();
                }
            } else {
                displayInputParamsDialog();
            }
        } else if (!buttonType.isEmpty() && buttonType.get().getButtonData() == ButtonBar.ButtonData.CANCEL_CLOSE) {
        }
    }
    /**
     * Loads a .ravenltsa file into the chart on a worker thread; the chart returns the signal the
     * LTSA was built from, which then becomes current.
     */
    public void onOpenLTSA(ActionEvent actionEvent) {
        if (!showCloseConfirmationDialog()) {
            return; //user clicks cancel in saving dialog or close icon of dialog
        }
        offerToSaveAndRemoveAllEventTables();
        if (openLTSAFileChooser == null) {
            openLTSAFileChooser = new FileChooser();
            openLTSAFileChooser.setTitle(resourceBundle.getString("select.signal.ltsa.file.to.open"));
            FileChooser.ExtensionFilter filter = new FileChooser.ExtensionFilter("Raven LTSA", "*.ravenltsa");
            openLTSAFileChooser.getExtensionFilters().add(filter);
        }
        RavenFileUtils.setLastDirFromPref(lastLTSADir, openLTSAFileChooser);
        File ltsaFile = openLTSAFileChooser.showOpenDialog(myStage);
        if (ltsaFile != null && ltsaFile.exists()) {
            lastLTSADir.setValue(ltsaFile.getParent());
            Application.getPreferenceManager().storePreference(lastLTSADir);
            Task<SignalSource> ltsaTask = new Task<>() {
                @Override
                protected SignalSource call() throws Exception {
                    SignalSource source = null;
                    try {
                        // chartWindow loads the LTSA data and returns the signal it was built
                        // from.
                        source = chartWindow.loadLTSA(ltsaFile.toPath());
                    } catch (Exception e) {
                        sLog.error("Error opening LTSA file {}: {}", ltsaFile.toPath(), e.getMessage());
                        // Windows can only be made on the FX thread.
                        Platform.runLater(() -> {
                            Alert alert = RavenAlert.error(ltsaFile.toPath().toString() + "\n" + e.getClass(),
                                    resourceBundle.getString("error.opening.ltsa.file"));
                            alert.setHeaderText(resourceBundle.getString("an.error.occurred.when.opening.the.ltsa.file"));
                            alert.showAndWait();
                        });
                        // The task fails, so the LTSA and signal shown stay.
                        throw e;
                    }
                    return source;
                }
            };
            // Here the dialog and success handler are set up before the thread starts at the end
            // of the method.
            RavenProgressDialog ravenProgressDialog = new RavenProgressDialog(ltsaTask);
            ravenProgressDialog.setTitle(resourceBundle.getString("opening.ltsa"));
            ravenProgressDialog.setHeaderText(MessageFormat.format((resourceBundle.getString("reading.file.information.0")), ltsaFile.toPath()));
            ravenProgressDialog.getDialogPane().getStylesheets().add(StyleUtils.getRavenCss().toExternalForm());
            ravenProgressDialog.show();

            //task gets the value of the signal, closes the dialog and updates the info panes
            ltsaTask.setOnSucceeded(
                    e -> {
                        signal = ltsaTask.getValue();
                        ravenProgressDialog.close();
                        signalInfoPanel.updateValues(signal);
                        updateLTSAInputParamsPane();
                        // Both flags are cleared because the LTSA and its signal now match the
                        // file just read.
                        ltsaModified = false;
                        signalModified = false;
                        updateDatePicker();
                    }
            );
            new Thread(ltsaTask).start();
        }
    }

    /**
     * Displays the LTSA input parameters dialog.
     */
    private void displayInputParamsDialog() {
        // Used after a signal info dialog; parameters are chosen for the signal already held in
        // the signal field.
        LtsaInputDialog ltsaInputDialog = new LtsaInputDialog();
        Optional<ButtonType> buttonType =
                ltsaInputDialog.showAndWait();
        if (buttonType.isPresent() && buttonType.get().getButtonData() == ButtonBar.ButtonData.OK_DONE) {
            // Update the chart ltsa input parameters
            LtsaParams params =
                    ltsaInputDialog.getParamsController().getLtsaParams().clone();
            chartWindow.setLtsaParams(params);
            sLog.debug("LTSA params dft before generating: " + params.getDftSize());
            chartWindow.setSignalSourceAndGenerateLTSA(signal);
            sLog.debug("LTSA params dft after generating: " + chartWindow.getLtsaParams().getDftSize());
            updateLTSAInputParamsPane();
            signalInfoPanel.updateValues(signal);
            // The new LTSA has not been written to a file, so it counts as unsaved.
            ltsaModified = true;
            updateDatePicker();
        }
    }//end displayInputParamsDialog

    @FXML
    public void onSaveSignal(ActionEvent actionEvent) {
        saveSignal();
    }

    private void saveSignal() {
        // Nothing is saved when there is no signal or its file list is empty, and no message is
        // shown.
        if (signal == null || signal.getFileList().isEmpty()) {
            sLog.error("No signal to save");
            return;
        }
        if (saveSignalChooser == null) {
            saveSignalChooser = new FileChooser();
            saveSignalChooser.setTitle(resourceBundle.getString("select.location.to.save.the.signal.file"));
            FileChooser.ExtensionFilter filter = new FileChooser.ExtensionFilter("Raven Signal", "*.ravensignal");
            saveSignalChooser.getExtensionFilters().add(filter);
        }
        RavenFileUtils.setLastDirFromPref(lastSignalDir, saveSignalChooser);
        // The suggested name is reset on every showing, so the chooser always offers
        // signal.ravensignal.
        saveSignalChooser.setInitialFileName("signal.ravensignal");
        File output = saveSignalChooser.showSaveDialog(myStage);
        if (output != null) {
            // Set the next directory to write
            lastSignalDir.setValue(output.getParent());
            Application.getPreferenceManager().storePreference(lastSignalDir);
            try {
                // The write runs on the FX thread; the flag is cleared only after it returns
                // without an exception, and a failure shows an alert and keeps the flag set.
                signal.save(output.toPath());
                signalModified = false;
                Notifications.create()
                        .title(resourceBundle.getString("signal.saved"))
                        .text(MessageFormat.format(resourceBundle.getString("the.signal.has.been.saved.successfully.to.0"),
                                output.toPath()))
                        .position(Pos.TOP_LEFT)
                        .showInformation();
            } catch (IOException e) {
                Alert alert = RavenAlert.error(e.getLocalizedMessage(),
                        resourceBundle.getString("error.dialog"));
                alert.setHeaderText(resourceBundle.getString("failed.to.save.signal"));
                alert.showAndWait();
            }
        }
    }//end onSaveSignal

    @FXML
    public void onSaveLTSA(ActionEvent actionEvent) {
        sLog.info("onSaveLTSA called");
        saveLTSA();
    }

    /**
     * The write runs on a worker thread behind a progress dialog, so this returns as soon as the
     * thread starts; callers such as showCloseConfirmationDialog go on while the file is still
     * being written.
     */
    private void saveLTSA() {
        if (saveLTSAChooser == null) {
            saveLTSAChooser = new FileChooser();
            saveLTSAChooser.setTitle(resourceBundle.getString("select.location.to.save.the.ltsa"));
            FileChooser.ExtensionFilter filter = new FileChooser.ExtensionFilter("Raven LTSA File", "*.ravenltsa");
            saveLTSAChooser.getExtensionFilters().add(filter);
        }
        RavenFileUtils.setLastDirFromPref(lastLTSADir, saveLTSAChooser);
        saveLTSAChooser.setInitialFileName("ltsa.ravenltsa");
        File output = saveLTSAChooser.showSaveDialog(myStage);
        // A cancelled chooser saves nothing and leaves ltsaModified as it was.
        if (output == null) {
            return;
        }
        // Set the next directory to write
        lastLTSADir.setValue(output.getParent());
        Application.getPreferenceManager().storePreference(lastLTSADir);

        Task<Void> task;
        task = new Task<>() {
            @Override
            protected Void call() throws Exception {
                try {
                    chartWindow.saveLTSA(output.toPath());
                } catch (IOException e) {
                    showWriteError(e, "failed.to.save.ltsa");
                    // The task fails, so no notice appears and the modified flags stay.
                    throw e;
                }
                return null;
            }
        };
        task.setOnSucceeded(
                e -> {
                    // Cleared in the success handler only, so a failed write keeps the LTSA marked
                    // unsaved.
                    ltsaModified = false;
                    Notifications.create()
                            .title(resourceBundle.getString("ltsa.saved"))
                            .text(MessageFormat.format(resourceBundle.getString("the.ltsa.file.has.been.saved.successfully.to.0"),
                                    output.toPath()))
                            .position(Pos.TOP_LEFT)
                            .showInformation();
                }
        );
        ProgressDialog progressDialog = new RavenProgressDialog(task);
        progressDialog.setTitle(resourceBundle.getString("saving.ltsa"));
        progressDialog.setHeaderText(MessageFormat.format(resourceBundle.getString("writing.file.information.0"),
                output.toPath().toAbsolutePath()));
        progressDialog.getDialogPane().getStylesheets().add(StyleUtils.getRavenCss().toExternalForm());
        progressDialog.show();
        // Kept so closeAndExit can wait for this write; a later save replaces the reference.
        ltsaSaving = new Thread(task);
        ltsaSaving.start();
    }//end saveLTSA


    public void onExportLTSAToCSV(ActionEvent actionEvent) {
        sLog.info("Export to CSV File menu");
        exportLTSAToCSV();
    }

    /**
     * Same pattern as saveLTSA for a CSV file, but no modified flag changes and the thread is not
     * tracked for quitting.
     */
    private void exportLTSAToCSV() {
        if (exportLTSAToCSVChooser == null) {
            exportLTSAToCSVChooser = new FileChooser();
            exportLTSAToCSVChooser.setTitle(resourceBundle.getString("selection.location.to.export.the.ltsa.to.csv"));
            FileChooser.ExtensionFilter filter = new FileChooser.ExtensionFilter("Comma Separated Value", "*.csv");
            exportLTSAToCSVChooser.getExtensionFilters().add(filter);
        }
        RavenFileUtils.setLastDirFromPref(lastCSVDir, exportLTSAToCSVChooser);
        exportLTSAToCSVChooser.setInitialFileName("ltsa.csv");
        File output = exportLTSAToCSVChooser.showSaveDialog(myStage);
        if (output == null) {
            return;
        }
        // Set the next directory to write
        lastCSVDir.setValue(output.getParent());
        Application.getPreferenceManager().storePreference(lastCSVDir);

        Task<Void> task;
        task = new Task<>() {
            @Override
            protected Void call() throws Exception {
                try {
                    chartWindow.exportLTSAToCSV(output.toPath());
                } catch (IOException e) {
                    showWriteError(e, "failed.to.export.ltsa.to.csv");
                    // The task fails, so no notice appears and the modified flags stay.
                    throw e;
                }
                return null;
            }
        };
        task.setOnSucceeded(
                e -> {
                    Notifications.create()
                            .title(resourceBundle.getString("ltsa.exported"))
                            .text(MessageFormat.format(resourceBundle.getString("ltsa.was.successfully.exported.to.csv.at.0"),
                                    output.toPath()))
                            .position(Pos.TOP_LEFT)
                            .showInformation();
                }
        );
        ProgressDialog progressDialog = new RavenProgressDialog(task);
        progressDialog.setTitle(resourceBundle.getString("exporting.ltsa.to.csv"));
        progressDialog.setHeaderText(MessageFormat.format(resourceBundle.getString("writing.file.information.0"),
                output.toPath().toAbsolutePath()));
        progressDialog.getDialogPane().getStylesheets().add(StyleUtils.getRavenCss().toExternalForm());
        progressDialog.show();
        new Thread(task).start();
    }//end exportLTSAToCSV


    public void onExportLTSAToPng(ActionEvent actionEvent) {
        sLog.info("Export to PNG File menu");
        exportLTSAToPNG();
    }

    /**
     * Same pattern as exportLTSAToCSV, writing the chart as a PNG image.
     */
    private void exportLTSAToPNG() {
        if (exportLTSAToPNGChooser == null) {
            exportLTSAToPNGChooser = new FileChooser();
            exportLTSAToPNGChooser.setTitle(resourceBundle.getString("select.location.to.export.the.ltsa.to.png.image.to"));
            FileChooser.ExtensionFilter filter = new FileChooser.ExtensionFilter("PNG", "*.png");
            exportLTSAToPNGChooser.getExtensionFilters().add(filter);
        }
        RavenFileUtils.setLastDirFromPref(lastPNGDir, exportLTSAToPNGChooser);
        exportLTSAToPNGChooser.setInitialFileName("ltsa.png");
        File output = exportLTSAToPNGChooser.showSaveDialog(myStage);
        if (output == null) {
            return;
        }
        // Set the next directory to write
        lastPNGDir.setValue(output.getParent());
        Application.getPreferenceManager().storePreference(lastPNGDir);

        Task<Void> task;
        task = new Task<>() {
            @Override
            protected Void call() throws Exception {
                try {
                    chartWindow.exportLTSAToPNG(output.toPath());
                } catch (IOException e) {
                    showWriteError(e, "failed.to.export.ltsa.to.png.image");
                    // The task fails, so no notice appears and the modified flags stay.
                    throw e;
                }
                return null;
            }
        };

        task.setOnSucceeded(
                e -> {
                    Notifications.create()
                            .title(resourceBundle.getString("ltsa.exported"))
                            .text(MessageFormat.format(resourceBundle.getString("ltsa.successfully.exported.to.png.image.file.at.0"),
                                    output.toPath()))
                            .position(Pos.TOP_LEFT)
                            .showInformation();
                }
        );
        ProgressDialog progressDialog = new RavenProgressDialog(task);
        progressDialog.setTitle(resourceBundle.getString("exporting.ltsa.to.png"));
        progressDialog.setHeaderText(MessageFormat.format(resourceBundle.getString("writing.file.information.0"),
                output.toPath().toAbsolutePath()));
        progressDialog.getDialogPane().getStylesheets().add(StyleUtils.getRavenCss().toExternalForm());
        progressDialog.show();
        new Thread(task).start();
    }//end exportLTSAToPNG

    /** Shows a failed write's error from a worker thread; windows can only be made on the FX thread. */
    private void showWriteError(IOException e, String headerKey) {
        Platform.runLater(() -> {
            Alert alert = RavenAlert.error(e.getLocalizedMessage(), resourceBundle.getString("error.dialog"));
            alert.setHeaderText(resourceBundle.getString(headerKey));
            alert.showAndWait();
        });
    }

    public void onSaveTableAction(ActionEvent actionEvent) {
        // Saving needs a table controller, a current table and at least one row in its selection
        // list; otherwise it only logs.
        if (eventTabPaneController == null || eventTabPaneController.getCurrentTable() == null
                || eventTabPaneController.getCurrentTable().getSelectionList().isEmpty()) {
            sLog.error("No item in the table to save");
            return;
        }
        if (saveTableChooser == null) {
            saveTableChooser = new FileChooser();
            saveTableChooser.setTitle(resourceBundle.getString("select.location.to.save.the.event.table"));
            saveTableChooser.getExtensionFilters().add(EventTabPaneController.EXT_FILTER);
        }
        RavenFileUtils.setLastDirFromPref(lastTableDir, saveTableChooser);
        String nm = eventTabPaneController.getCurrentTable().getName();
        // The suggested file name is the current table's name plus .raventable.
        saveTableChooser.setInitialFileName(nm + ".raventable");
        File file = saveTableChooser.showSaveDialog(myStage);
        if (file != null) {
            // Set the next directory to write.
            lastTableDir.setValue(file.getParent());
            Application.getPreferenceManager().storePreference(lastTableDir);
            try {
                // The table is written on the FX thread; success shows a notice at the top left
                // and an IOException shows an error alert.
                eventTabPaneController.saveTable(file, eventTabPaneController.getCurrentTable());
                Notifications.create()
                        .title(resourceBundle.getString("event.table.saved"))
                        .text(MessageFormat.format(resourceBundle.getString("the.active.event.table.has.been.saved.successfully.to.0"),
                                file.toPath()))
                        .position(Pos.TOP_LEFT)
                        .showInformation();
            } catch (IOException e) {
                Alert alert = RavenAlert.error(e.getLocalizedMessage(),
                        resourceBundle.getString("error.dialog"));
                alert.setHeaderText(resourceBundle.getString("failed.to.save.event.table"));
                alert.showAndWait();
            }
        }
    }

    public void onSaveTableAsAction(ActionEvent actionEvent) {
        // Save As does the same as Save, because each save already asks for a location.
        onSaveTableAction(actionEvent);
    }

    @FXML
    protected void onPreferences() {
        PreferenceDialog.getInstance().showAndWait();
    }

    @FXML
    protected void onCheckUpdates(){
        Application.checkForUpdates(false);
    }

    @FXML
    protected void onLanguage() {
        Application.getLanguageManager().doSelectionDialog();
    }
    /**
     * Open event table action.
     *
     * @param actionEvent ActionEvent
     */
    public void onOpenTableAction(ActionEvent actionEvent) {
        // Opening a table needs both the table controller and a current signal.
        if (eventTabPaneController == null|| signal == null) {
            sLog.error("EventTableTabController is null or signal is null");
            return;
        }
        if (openTableChooser == null) {
            openTableChooser = new FileChooser();
            openTableChooser.setTitle(resourceBundle.getString("select.event.table.file.to.open"));
            openTableChooser.getExtensionFilters().add(EventTabPaneController.EXT_FILTER);
        }
        RavenFileUtils.setLastDirFromPref(lastTableDir, openTableChooser);
        File file = openTableChooser.showOpenDialog(myStage);
        if (file != null && file.exists()) {
            lastTableDir.setValue(file.getParent());
            Application.getPreferenceManager().storePreference(lastTableDir);

            try {
                // An IOException from opening the table is rethrown unchecked, so no alert is
                // shown here.
                eventTabPaneController.openTable(file);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

    }//end onOpenTableAction

    /**
     * Shows the combined signal and LTSA parameter dialog for the current signal.
     *
     * @return the button the user closed the dialog with
     */
    private Optional<ButtonType> displaySignalAndParamDialog() {
        // A new dialog is made on each call, given the current signal, and kept in the field for
        // setupLTSA to read.
        ltsaSignalAndInputDialog = new LtsaSignalAndInputDialog();
        ltsaSignalAndInputDialog.getSignalController().setSignalSource(signal);
        Optional<ButtonType> buttonType =
                ltsaSignalAndInputDialog.showAndWait();
        if (buttonType.isPresent() && buttonType.get().getButtonData() == ButtonBar.ButtonData.OK_DONE) {
            sLog.info("LTSA input dialog OK clicked");
            sLog.info("Pad Gap: "+ signal.isPadGaps());

        } else if (buttonType.isEmpty() || buttonType.get().getButtonData() == ButtonBar.ButtonData.CANCEL_CLOSE) {
            sLog.info("LTSA input dialog Cancel clicked or closed");
        }
        return buttonType;
    }

    public void onGramAction(ActionEvent actionEvent) {
        // showWaveSpectrogramView handles a failed FXML load itself; only other IOExceptions reach
        // here and are rethrown unchecked.
        try {
            showWaveSpectrogramView();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
    // ================= Chart stuff =================

    /**
     * Initializes the chart pane.
     */
    private void initChart() {
        // Runs during initialize, after the locale is set and before addColorMaps needs the chart.
        chartWindow = new LTSAChartWindow();
        // Add chart to the chartUI (FXML)
        chartPane.setCenter(chartWindow.getSignalPane());
        /*
          Use a fxml file for a table of events.
         */
        try {
            // The event table FXML uses the raven-core bundle for the default locale set at the
            // start of initialize.
            ResourceBundle bundle = ResourceBundle.getBundle("raven-core", Locale.getDefault());
            URL fxml = EventTabPaneController.getFXML();
            ComponentProvider<EventTabPaneController> provider =
                    new ComponentProvider<>(fxml, bundle);
            eventTabPaneController = provider.getController();
            splitPaneV.getItems().add(provider.getRoot());
            // postInit gives the table controller the chart before the chart starts sending it
            // selection events.
            eventTabPaneController.postInit(chartWindow);
            // Add selection listener to chart window.
            chartWindow.addSelectionListener(eventTabPaneController);
            // Assumes the chart window has at least one signal chart; the first one's selection
            // area is registered so the time bar follows selections.
            SignalChart signalChart = chartWindow.getSignalCharts().get(0);
            // Add for timebar selection listener
            chartWindow.addSelectionListener(signalChart.getChart().getSelectionArea());

            // Provide the chart window with a reference to the EventTableTab Controller for drawing selections
            //  e.g., right clicking on drawn selection or selection on time bar will open the popup menu
            chartWindow.setSelectionController(eventTabPaneController);

        } catch (IOException e) {
            // If loading fails the chart still works without a table, and eventTabPaneController
            // may stay null, which the table handlers check.
            sLog.error("Error initializing selection table. {}", e.getMessage());
        }

        // The scrollbars are added even when the table could not be loaded.
        gridPaneH.add(chartWindow.getHorizontalScrollbar(), 0, 0);
        gridPaneV.add(chartWindow.getVerticalScrollbar(), 0, 0);
    }

    /**
     * Builds the signal for the given directory and sets up the LTSA.
     */
    private void createSignal(Path rootPath) {
        // Create task for signal
        Task<SignalSource> signalTask = SignalSourceBuilder.taskForPath(rootPath, null, false);
        // The dialog's cancel button lets the user stop a long directory scan.
        ProgressDialog progressDialog = new ProgressDialogWithCancel(signalTask);
        progressDialog.setTitle(resourceBundle.getString("building.signal"));
        progressDialog.setHeaderText(MessageFormat.format((resourceBundle.getString("reading.file.information.0")), rootPath.toAbsolutePath()));
        progressDialog.show();
        // Both handlers are set on the FX thread before the thread starts, so neither event can be
        // missed.
        signalTask.setOnSucceeded((e) -> {
            try {
                // The task has succeeded, so get returns at once; the checked exceptions it
                // declares are rethrown unchecked.
                signal = signalTask.get();
                signal.getCommonRootPath();
                // The signal exists only in memory, so it counts as unsaved before the parameter
                // dialog opens.
                signalModified = true;
                setupLTSA();
            } catch (InterruptedException | ExecutionException ex) {
                throw new RuntimeException(ex);
            }
        });
        // A file that cannot be read fails the build, which the user is told of.
        signalTask.setOnFailed((e) -> {
            // The exception that failed the build supplies the alert text, below the chosen root
            // path.
            Alert alert = RavenAlert.error(rootPath + "\n" + signalTask.getException().getMessage(),
                    resourceBundle.getString("error.opening.signal"));
            alert.setHeaderText(resourceBundle.getString("an.error.occurred.when.opening.the.signal"));
            alert.showAndWait();
        });
        new Thread(signalTask).start();
    }//end createSignal

    /**
     * Set up signal to LTSA and generate the signal.
     */
    private void setupLTSA() {
        // Nothing changes unless the combined dialog ends with OK.
        Optional<ButtonType> dialogResult = displaySignalAndParamDialog();
        if (dialogResult.isPresent() && dialogResult.get().getButtonData() == ButtonBar.ButtonData.OK_DONE) {
            // Update the chart ltsa input parameters
            LtsaParams params = ltsaSignalAndInputDialog.getLtsaParams().clone();
            chartWindow.setLtsaParams(params);
            sLog.debug("LTSA params dft before generating: " + params.getDftSize());
            //LTSA GENERATION
            chartWindow.setSignalSourceAndGenerateLTSA(signal);
            // This logs the clone given to the chart, not the chart's own parameters afterwards.
            sLog.debug("LTSA params dft after generating: " + params.getDftSize());
            updateLTSAInputParamsPane();
            signalInfoPanel.updateValues(signal);
            ltsaModified = true;
            updateDatePicker();
        }//end if dialog is present and OK_DONE
    }//end setupLTSA

    /**
     * Limit the datePicker range based upon the returned local dates.
     */
    private void updateDatePicker() {
        // Does nothing without a signal. The range runs from the reference time's UTC day to the
        // UTC day of reference time plus composite duration, so a start at 22:00 UTC lasting 5
        // hours covers two days.
        if (signal != null) {
            LocalDate dateStart = (signal.getReferenceTime().atZone(ZoneId.of("Z")).toLocalDate());
            LocalDate dateEnd = (signal.getReferenceTime().plus(signal.getDurationComposite()).
                    atZone(ZoneId.of("Z")).toLocalDate());
            sLog.info("Limiting input from {} to {}", dateStart, dateEnd);
            // The listener is off meanwhile, so that a new LTSA is shown whole.
            datePick.valueProperty().removeListener(datePickListener);
            datePick.setValue(dateStart);
            FXUtils.restrictDatePicker(datePick, dateStart, dateEnd);
            // Removing before adding keeps at most one registration; on the first call the remove
            // has nothing to remove.
            datePick.valueProperty().addListener(datePickListener);
        }
    }

    /**
     * Field initializers run at construction, so the listener exists before updateDatePicker first
     * adds it. A picked day zooms the chart to a 30-minute span at that day.
     */
    private final ChangeListener<LocalDate> datePickListener = (obs, oldV, newV) -> {
        sLog.info("date pick change {}", newV);
        chartWindow.zoomToLocation(newV, Duration.ofMinutes(30));
    };

    @FXML
    private void onZoomToActiveSelection() {
        EventDefinition def = chartWindow.getActiveSelection();
        chartWindow.zoomToSelection(def);
    }


    /**
     * Show wave to spectrogram view method.
     *
     * @throws IOException IOException
     */
    public void showWaveSpectrogramView() throws IOException {
        if (stgSpectrogram == null) {
            stgSpectrogram = new Stage();
            stgSpectrogram.setTitle(resourceBundle.getString("wave.spectrogram.view"));

            try {
                loadWaveViewControl(stgSpectrogram);
            } catch (IOException e) {
                sLog.error("Failed to WaveViewControl: {}", e.getMessage());
                stgSpectrogram = null;
                return;
            }
            stgSpectrogram.initModality(Modality.NONE);
        }

        // With no signal the stage is shown as it last was; with a signal, an active selection is
        // required or an info alert appears before the stage is shown anyway.
        if (signal != null) {
            EventDefinition def = chartWindow.getActiveSelection();
            if (def != null) {
                // The selection's min and max times are converted with the signal's reference time
                // into instants, which bound the sub-signal cut from the current signal.
                Instant startTime = ParseUtils.convertToInstant(signal.getReferenceTime(),
                        def.getMinTime());
                sLog.info("selection start time instant: {}", startTime.toString());
                Instant endTime = ParseUtils.convertToInstant(signal.getReferenceTime(),
                        def.getMaxTime());
                sLog.info("selection end time instant: {}", endTime.toString());
                SignalSource subSource =
                        SignalSource.getSubSignalOfTime(signal, startTime, endTime);
                // The && order means the root path check, which may prompt the user, runs first,
                // and the missing-file check runs only if it passes.
                if (subSource != null && validateRootPath(subSource) && validateAllFilesExist(subSource)) {
                    waveViewController.setSignalSourceView(subSource, def);
                }
            } else {
                sLog.info("No active selection to display spectrogram with");
                Alert alert = RavenAlert.info(resourceBundle.getString("need.active.selection"),  resourceBundle.getString("information.dialog"));
                alert.setHeaderText(resourceBundle.getString("no.active.selection"));
                alert.showAndWait();
            }
        }
        stgSpectrogram.show();
    }//end showWaveSpectrogramView

    /**
     * Validate the root path in the sub signal
     *
     * @param subSource the sub signal source to check
     * @return true if the root path is valid, false otherwise.
     */
    private boolean validateRootPath(SignalSource subSource) {
        final DirectoryChooser dirChooser = new DirectoryChooser();
        if (SignalSource.validateRootPath(subSource, (rootPath) -> {
            String message = MessageFormat.format(resourceBundle.getString("root.path.not.found"), rootPath);
            Alert alert = RavenAlert.alert(Alert.AlertType.WARNING, message, ButtonType.YES, ButtonType.NO);
            Optional<ButtonType> result = alert.showAndWait();
            if (result.isPresent() && result.get().equals(ButtonType.YES)) {
                RavenFileUtils.setLastDirFromPref(lastDir, dirChooser);
                dirChooser.setTitle(resourceBundle.getString("root.path.select"));
                File newRoot = dirChooser.showDialog(myStage);
                sLog.debug("New root path chosen: " + (newRoot == null ? null : newRoot.toString()));
                if (newRoot != null) {
                    // The parent of the new root is stored, as in onNewLTSA, so the chooser next
                    // opens one level above it.
                    lastDir.setValue(newRoot.getParent());
                    Application.getPreferenceManager().storePreference(lastDir);
                }
                return (newRoot == null ? null : newRoot.toPath());
            } else {
                return null;
            }
        })
        ) {
            return true;
        } else {
            sLog.debug("Invalid signal source root path");
            return false;
        }
    }

    /**
     * Validates all the files in the sub signal exist
     *
     * @param subSource the sub signal source to validate
     * @return true if all the files exist, false otherwise
     */
    private boolean validateAllFilesExist(SignalSource subSource) {
        // On failure the user sees an error alert before false is returned.
        if (SignalSource.validateAllFilesExist(subSource)) {
            return true;
        } else {
            Alert alert = RavenAlert.error(resourceBundle.getString("there.are.files.missing.in.the.signal.source"), resourceBundle.getString("missing.files"));
            sLog.error("There are files missing in the signal source");
            alert.showAndWait();
            return false;
        }
    }

    /**
     * Load fxml for wave to spectrogram view.
     *
     * @throws IOException IOException
     */
    private void loadWaveViewControl(Stage stage) throws IOException {
        // If load throws, the stage is left unchanged and waveViewController keeps its old value;
        // the caller resets the stage.
        FXMLLoader loader = WaveViewController.getFxmlLoader();
        Parent root = loader.load();
        Scene scene = new Scene(root);
        scene.getStylesheets().add(StyleUtils.getRavenCss().toExternalForm());
        // The spectrogram window cannot be made smaller than 1300 by 950.
        stage.setMinWidth(1300);
        stage.setMinHeight(950);

        stage.setScene(scene);
        // The controller gets the stage only after the scene is set on it.
        waveViewController = loader.getController();
        waveViewController.initializeAccelerators(stage);
        waveViewController.setStage(stage);
    }//end loadWaveViewControl

    /**
     * Must be called before initialize's deferred shortcut setup runs and before any chooser or
     * dialog opens.
     */
    public void setStage(Stage primaryStage) {
        this.myStage = primaryStage;
    }

    /**
     * Close spectrogram stage.
     */
    public void closeSpectrogramStage() {
        if (stgSpectrogram != null) {
            stgSpectrogram.close();
            // Cleared so the next request builds a new stage and controller.
            stgSpectrogram = null;
        }
    }

    /**
     * Close all stages and populations. Used for Cmd Q and Quit.
     */
    public void closeAndExit() {
        sLog.info("Close and Quit from the LTSA controller");
        sLog.info("closing app with LTSA and signal modified: " + ltsaModified + "; " + signalModified);
        closeSpectrogramStage();
        // The spectrogram stage is closed first and the main stage next. An LTSA save started by
        // the quit prompt is let finish, as System.exit(0) would cut its file short.
        myStage.close();
        // Platform.exit stops the FX toolkit before the wait below; System.exit then ends the
        // process once the last save thread is done.
        myStage = null;
        Platform.exit();
        if (ltsaSaving != null) {
            try {
                ltsaSaving.join();
            } catch (InterruptedException e) {
                // The interrupt flag is restored, and the process still exits.
                Thread.currentThread().interrupt();
            }
        }
        System.exit(0);
    }

    @FXML
    public void onQuit(ActionEvent actionEvent) {
        // Quitting passes three gates in order: the unsaved LTSA and signal prompt, the LTSA event
        // tables, and the spectrogram view's tables; && means the spectrogram view is asked only
        // if the LTSA tables were accepted.
        if (!showCloseConfirmationDialog()) {
            return; //user clicks cancel in saving dialog or close icon of dialog
        }
        if (offerToSaveAndRemoveAllEventTables() && saveAndClearWaveViewSelections()) {
            closeAndExit();
        }
        else {
            sLog.info("user canceled save and clear selections, don't exit app");
        }
    }


    // ============= CONTROL UI Stuff =================
    public void onFitAllAction(ActionEvent actionEvent) {
        // Fits both axes to the whole LTSA.
        chartWindow.zoomAllX();
        chartWindow.zoomAllY();
    }

    public void onZoomAllH(ActionEvent actionEvent) {
        chartWindow.zoomAllX();
    }

    public void onZoomAllV(ActionEvent actionEvent) {
        chartWindow.zoomAllY();
    }

    public void onZoomInH(ActionEvent actionEvent) {
        // F1 and F2 zoom time by 1.2 and 0.8, and F3 and F4 do the same on the frequency axis.
        chartWindow.zoomX(1.2);
    }

    public void onZoomOutH(ActionEvent actionEvent) {
        chartWindow.zoomX(0.8);
    }

    public void onZoomInV(ActionEvent actionEvent) {
        chartWindow.zoomY(1.2);
    }

    public void onZoomOutV(ActionEvent actionEvent) {
        chartWindow.zoomY(0.8);
    }

    public void initializeAccelerators(Stage stage) {
        // Hands the stage to the chart so it can register its own shortcuts there.
        chartWindow.initializeAccelerators(stage);
    }

    private void updateLTSAInputParamsPane() {
        if (chartWindow == null) {
            sLog.info("chartWindow is null, can't update LTSA input params display");
            return;
        }
        // Reads the chart's parameters, not a dialog's, so the pane shows what the chart actually
        // used for the current LTSA.
        LtsaParams params = chartWindow.getLtsaParams();
        labelTimeResol.setText(String.valueOf(params.getTimeResolution()));
        labelFreqResol.setText(String.valueOf(params.getFrequencyResolution()));
        // The axis label is hybrid millidecades when that flag is set and linear otherwise.
        if (params.isHybridMilliDecades()) {
            labelAxis.setText(resourceBundle.getString("hybrid.millidecades"));
        }
        else {
            labelAxis.setText(resourceBundle.getString("linear"));
        }
        //  Label: WindowType
        if (chartWindow!= null && chartWindow.getLtsaParams() != null ) {
            labelWindowType.setText(chartWindow.getLtsaParams().getWindow().getValue());
            labelWindowSize.setText(String.valueOf(chartWindow.getLtsaParams().getWindowSize()));
            labelDftSize.setText(String.valueOf(chartWindow.getLtsaParams().getDftSize()));
            labelHopSize.setText(String.valueOf(chartWindow.getLtsaParams().getHopSize()));
            labelAvePerFrame.setText(String.valueOf(params.getNumAverages()));
            sLog.debug("getNumAverage: " + params.getNumAverages());
            // The total frame count comes from the chart, not from the parameters.
            labelTotalFrames.setText(String.valueOf(chartWindow.getTotalFrames()));
            sLog.debug("getTotalFrames: " + chartWindow.getTotalFrames());
            labelBins.setText(String.valueOf(chartWindow.getLtsaParams().getBins()));
        }
    }

    protected boolean offerToSaveAndRemoveAllEventTables() {
        // Returns the table controller's answer, false meaning the user cancelled; with no chart
        // or table controller there is nothing to offer and the answer is true.
        if (chartWindow != null && eventTabPaneController != null) {
            return eventTabPaneController.offerToSaveAndCloseAllTabs(resourceBundle.getString("ltsa.view"));
        } else {
            return true;
        }
    }

    /**
     * Show the close confirmation dialog depends on the signal and LTSA modification state.
     *
     * @return <code>true</code> if nothing was modified or the user chose "yes" or "no",
     * <code>false</code> if the user cancelled or closed the dialog.
     */
    protected boolean showCloseConfirmationDialog() {
        boolean isClosed = false;
        String headInfo = "";
        // The header names only what is unsaved; with neither flag set no dialog appears and true
        // is returned.
        if (ltsaModified && signalModified) {
            headInfo = resourceBundle.getString("would.you.like.to.save.the.ltsa.and.the.signal");
        } else if (ltsaModified) {
            headInfo = resourceBundle.getString("would.you.like.to.save.the.ltsa");
        } else if (signalModified) {
            headInfo = resourceBundle.getString("would.you.like.to.save.the.signal");
        } else {
            return true;
        }
        // The result is compared by identity with these new instances, so each call makes its own
        // three buttons.
        var buttonTypeYes = new ButtonType(resourceBundle.getString("yes"));
        var buttonTypeNo = new ButtonType(resourceBundle.getString("no"));
        var buttonTypeCancel = new ButtonType(resourceBundle.getString("cancel"));

        Alert alert = RavenAlert.confirmation(null,
                resourceBundle.getString("confirmation.dialog"));
        alert.setHeaderText(headInfo);
        alert.getButtonTypes().setAll(buttonTypeYes, buttonTypeNo, buttonTypeCancel);
        alert.showAndWait();

        ButtonType result = alert.getResult();
        if (result == buttonTypeYes) {
            sLog.info("User clicked Yes on Close Confirmation Dialog, proceed to saving process");
            // The LTSA save runs on a worker thread and the signal save on this thread, so true
            // can be returned while the LTSA file is still being written.
            if (ltsaModified) {
                saveLTSA();
            }
            if (signalModified) {
                saveSignal();
            }
            isClosed = true;
        } else if (result == buttonTypeNo) {
            sLog.info("User clicked No on Close Confirmation Dialog, proceed to close app without saving");
            isClosed = true;
        } else if (result == buttonTypeCancel) {
            // A result that matches none of the three buttons also leaves isClosed false.
            isClosed = false; // do nothing, not close
            sLog.info("User clicked Cancel on the Close Confirmation Dialog, do nothing, e.g., don't close the app");
        }
        return isClosed;
    }//end showCloseConfirmationDialog

    protected boolean saveAndClearWaveViewSelections () {
        // With no spectrogram view loaded yet there are no tables to save, so the answer is true.
        if (waveViewController != null) {
            return waveViewController.offerToSaveAndRemoveAllEventTables();
        } else {
            return true;
        }
    }
    /**
     * Show the about dialog
     * @param e
     */
    public void onAbout(ActionEvent e) {
        // The dialog is owned by LtsaApp's primary stage and gets its host services.
        AboutDialog dialog = AboutDialog.getInstance(LtsaApp.getInstance().getPrimaryStage(),
                LtsaApp.getInstance().getHostServices());
        dialog.showAndWait();
    }
}//end class
