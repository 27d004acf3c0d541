/*
 * Drives a window that shows a sound file as a scrolling waveform and spectrogram, with playback,
 * zoom, brightness, contrast and color-map controls, plus an event-table pane below the charts.
 * The FXML loader injects the controls and calls initialize, which builds the SignalChartWindow
 * (swin) that every handler later drives; the host must then call setStage and
 * initializeAccelerators on the shown stage, the latter linking the event-table pane to swin's
 * selections. Opening a file, loading a signal or closing the window first asks the event-table
 * controller to offer saving and to remove all tables. Image export runs on a background Task
 * behind a progress dialog, and the last folders used for tables and images persist through two
 * private string preferences.
 */
package edu.nornedor.raven.core.view;

import edu.nornedor.ornith.raven.prefs.StringPreference;
import edu.nornedor.ornith.raven.product.Application;
import edu.nornedor.ornith.raven.util.RavenAlert;
import edu.nornedor.ornith.raven.util.RavenFileUtils;
import edu.nornedor.ornith.raven.util.StyleUtils;
import edu.nornedor.raven.core.audio.AudioFileUtils;
import edu.nornedor.raven.core.audio.SignalFile;
import edu.nornedor.raven.core.audio.SignalSource;
import edu.nornedor.raven.core.chart.BaseChart;
import edu.nornedor.raven.core.chart.EventDefinition;
import edu.nornedor.raven.core.chart.GramChart;
import edu.nornedor.raven.core.chart.SignalChart;
import edu.nornedor.raven.core.chart.WaveChart;
import edu.nornedor.raven.core.colormap.ColorMap;
import edu.nornedor.raven.core.colormap.ColorMapListCell;
import edu.nornedor.raven.core.colormap.InterpolatedColorMap;
import edu.nornedor.raven.core.comp.ComponentProvider;
import edu.nornedor.raven.core.exception.FileIoException;
import edu.nornedor.raven.core.exception.FileNotFoundException;
import edu.nornedor.raven.core.exception.UnsupportedAudioFileTypeException;
import edu.nornedor.raven.core.gram.GramParameters;
import edu.nornedor.raven.core.gram.GramParamsController;
import edu.nornedor.raven.core.table.EventTabPaneController;
import edu.nornedor.raven.core.ui.RavenToggleAction;
import edu.nornedor.raven.core.utils.TextFieldFilterUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Menu;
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
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;

import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.apache.commons.io.FileUtils;
import org.controlsfx.control.Notifications;
import org.controlsfx.dialog.ProgressDialog;
import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.materialdesign2.MaterialDesignC;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements a view that shows a scrollable waveform and spectrogram. There are
 * control buttons for playback and zooming.
 */
public class WaveViewController implements Initializable {
	/**
	 * One logger shared by all instances; handlers log failures here instead of raising them, so a
	 * failed open or parse leaves the view unchanged.
	 */
	private final static Logger sLog = LoggerFactory.getLogger(WaveViewController.class);

	@FXML
	BorderPane chartPane;
	@FXML
	BorderPane mainPane;
	@FXML
	Button btnPlay;
	@FXML
	Button btnPause;
	@FXML
	Button btnStop;
	@FXML
	Button btnOpen;
	@FXML
	Button btnReload;
	@FXML
	Button btnHPlus;
	@FXML
	Button btnHMinus;
	@FXML
	Button btnHZoomAll;
	@FXML
	Button btnVPlus;
	@FXML
	Button btnVMinus;
	@FXML
	Button btnVZoomAll;
	@FXML
	GridPane gridPaneH;
	@FXML
	GridPane gridPaneV;
	@FXML
	Slider sliderBrightness;
	@FXML
	Slider sliderContrast;
	@FXML
	SplitPane splitPane;
	@FXML
	Region regionToolbar;
	@FXML
	TextField txfdBrightness;
	@FXML
	TextField txfdContrast;
	@FXML
	TextField txfdRate;
	@FXML
	ComboBox<ColorMap> cboxColor;
	@FXML
	ToolBar toolBar;
	@FXML
	Menu menuFile;
	@FXML
	Menu menuExportImage;

	/**
	 * The unit strings below are not read anywhere in this class.
	 */
	private final static String Y_UNITS_SAMPLE = "Sample Units";
	private final static String Y_UNITS_FREQ = "(kHz)";
	/**
	 * Static English defaults that initialize overwrites from the FXML bundle, so the latest
	 * instance initialized sets them for all.
	 */
	private static String yAxisLabelAmplitude = "Amplitude";
	private static String yAxisLabelFrequency = "Frequency";

	/**
	 * Owns the charts, scrollbars, sound player and selections; almost every handler below
	 * delegates to it, so it must exist before any of them fire.
	 */
	private SignalChartWindow swin;
	/**
	 * Stays null if EventTabPane.fxml fails to load in initialize;
	 * offerToSaveAndRemoveAllEventTables, onOpenTable and onSaveTable check for that.
	 */
	private EventTabPaneController eventTabPaneController;
	/**
	 * Set only by setStage; file dialogs use it as owner, and onClose does nothing while it is
	 * null.
	 */
	private Stage myStage;

	/**
	 * Created on the first Settings click and reused afterwards, so the spectrogram dialog and its
	 * controller are built once per view.
	 */
	private Stage stgGramParams; // configure spectrogram params
	private GramParamsController gramParamsController;
	/**
	 * Kept here as well as in swin because onPlay passes it to the player and onReload,
	 * onOpenTable and showGramParams test it for null.
	 */
	private SignalSource signalSource;
	private GramChart gramChart;
	private WaveChart waveChart;
	/**
	 * Read by the color-map combo handler, so addColorMaps must create it before the default map
	 * is selected.
	 */
	private RavenToggleAction invertAction;
	/**
	 * The file choosers are created on first use and keep their filters; the export chooser is
	 * shared by single-chart and all-chart export, which is why its title and file name are reset
	 * each time.
	 */
	private FileChooser openTableChooser;
	private FileChooser saveTableChooser;
	private FileChooser exportImageChooser;
	/**
	 * Loaded in initialize from the "raven-core" bundle in the default locale, separate from the
	 * bundle the FXML loader passes in.
	 */
	private ResourceBundle resourceBundle;

	/**
	 * Two-decimal format for the playback rate, e.g. 1.0 shows as "1.00"; it uses the default
	 * locale's symbols, like the NumberFormat that parses the field back.
	 */
	private final static DecimalFormat df2 = new DecimalFormat("0.00");

	private final static String STR_LAST_DIR_EXPORT_IMAGE = "last.dir.export.image";
	private final static String STR_LAST_DIR_TABLE_WAVE = "last.dir.table.wave";

	/**
	 * Static, so every wave view shares one last-used table folder, starting at the user's home
	 * directory; opening and saving tables both read and update it.
	 */
	private final static StringPreference lastDirTable = Application.getPreferenceManager()
			.createPrivateStringPreference(STR_LAST_DIR_TABLE_WAVE, FileUtils.getUserDirectoryPath());
	/**
	 * Same scheme for the folder of exported chart images.
	 */
	private final static StringPreference lastDirPng = Application.getPreferenceManager()
			.createPrivateStringPreference(STR_LAST_DIR_EXPORT_IMAGE, FileUtils.getUserDirectoryPath());

	/**
	 * WaveViewController controller for managing the WaveChart view
	 */
	public WaveViewController() {
		// All setup waits for initialize, because the @FXML fields are still null while the
		// constructor runs.
		super();
		sLog.info("Default Constructor for WaveViewController");
	}

	/**
	 * Initialize the WaveViewController. Called by the FXMLLoader when creating the
	 * View by FXML. Not intended to be called by user.
	 * 
	 * @param location  The location used to resolve FX relative paths for the root
	 *                  object, or null if the location is not known.
	 * 
	 * @param resources The resources used to localize the root object, or null if
	 *                  the root object was not localized.
	 */
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		sLog.info("Initializing WaveViewController.");
		sLog.info("Current number of processors available: " + Runtime.getRuntime().availableProcessors());
		// Titles and messages for dialogs and notifications come from this bundle, while the axis
		// labels below come from the loader's bundle.
		resourceBundle = ResourceBundle.getBundle("raven-core", Locale.getDefault());
		yAxisLabelAmplitude = resources.getString("amplitude");
		yAxisLabelFrequency = resources.getString("frequency");

		// Binding the chart pane's preferred size to the main pane makes the charts follow window
		// resizes.
		chartPane.prefWidthProperty().bind(mainPane.widthProperty());
		chartPane.prefHeightProperty().bind(mainPane.heightProperty());
		// The toolbar region absorbs extra room.
		HBox.setHgrow(regionToolbar, Priority.ALWAYS);
		try {
			// The event-table pane is loaded with the same bundle as this view and added as the
			// second split item, below or beside the charts.
			URL url = EventTabPaneController.class.getResource("EventTabPane.fxml");
			ComponentProvider<EventTabPaneController> eventTabProvider = new ComponentProvider<>(url, resources);
			eventTabPaneController = eventTabProvider.getController();
			splitPane.getItems().add(eventTabProvider.getRoot());
			// A divider at 0.8 gives the charts 80% of the split pane and the tables 20%.
			splitPane.setDividerPosition(0, 0.8);
		} catch (IOException e) {
			// The error is only logged, so the view still opens, without a working table pane.
			sLog.error("Error initializing FXML.", e);
		}

		//
		// Create the SignalChartWindow to hold the chart
		//
		swin = new SignalChartWindow();

		// Neither chart gets a title (empty string), only a localized y-axis label; the first
		// argument is passed as null for both.
		waveChart = swin.createWaveChart(null, "", yAxisLabelAmplitude);
		gramChart = swin.createGramChart(null, "", yAxisLabelFrequency);

		// With scrolling playback off, the view is not set to scroll along during play.
		swin.setScrollingPlayback(false);

		// swin builds its own scrollbars; they are placed into the FXML grids so they sit along
		// the chart edges.
		chartPane.setCenter(swin.getSignalPane());
		gridPaneH.add(swin.getHorizontalScrollbar(), 0, 0);
		gridPaneV.add(swin.getVerticalScrollbar(), 0, 0);

		// These run after swin exists: the rate field reads swin's sound player, and the slider
		// and color-map handlers call swin.
		initPlaybackRate();
		initBrightnessAndContrast();
		addColorMaps();
	} // initialize

	private void addColorMaps() {
		// Add items to the combo box
		cboxColor.setCellFactory(cell -> new ColorMapListCell());
		cboxColor.setButtonCell(new ColorMapListCell());
		// The combo's onAction fires whenever its value changes, including the programmatic select
		// below.
		cboxColor.getItems().addAll(InterpolatedColorMap.createColorMaps());
		// invert color map, made before the default map is selected, as the handler below reads it
		invertAction = new RavenToggleAction("Invert Color Map", FontIcon.of(MaterialDesignC.CONTRAST_BOX, 25));
		cboxColor.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent e)
			{
				// invoked when a colormap is selected from the combo box
				InterpolatedColorMap colormap = (InterpolatedColorMap) cboxColor.getValue();
				// The cast assumes each item is an InterpolatedColorMap, which holds for the items
				// added above.
				sLog.info("Color Map selected: " + colormap.getName());

				// A newly chosen map is inverted on the fly when the toggle is on, so switching
				// maps keeps the inverted state the user picked.
				if (invertAction.getSelected()) {
					InterpolatedColorMap invColormap = InterpolatedColorMap.createInvertedColorMap(colormap);
					swin.setColorMap(invColormap);
				} else
					swin.setColorMap(colormap);
			}
		});
		// set default colormap from SignalChartWin.
		// need to loop through the items list.
		for (ColorMap colormap : cboxColor.getItems()) {
			// Items are matched by name, not by identity, because createColorMaps builds new
			// objects; if no name matches, nothing is selected and swin keeps its own default.
			if (colormap.getName().equals(SignalChartWindow.defaultColorMap.getName())) {
				sLog.info("Select SignalChartWindow.defaultColorMap at init: " + colormap.getName());
				cboxColor.getSelectionModel().select(colormap);
				break;
			}
		}

		// The toggle is inserted right after the combo; if the combo were not in the toolbar,
		// indexOf gives -1 and the toggle would land at index 0.
		int chooseIdx = toolBar.getItems().indexOf(cboxColor);
		toolBar.getItems().add(chooseIdx + 1, invertAction.getToolbarItem());
		invertAction.setOnAction(e -> {
			// Toggling inverts the map swin currently shows; the combo handler above covers later
			// map changes.
			swin.invertColorMap();
		});

	}

	private void initBrightnessAndContrast() {
		// set the filter to be non-negative integer, at most 100.
		TextFieldFilterUtils.addNonNegativeIntegerFilterWithUpperLimit(txfdBrightness, 100);
		TextFieldFilterUtils.addNonNegativeIntegerFilterWithUpperLimit(txfdContrast, 100);

		this.brightnessTextFieldAndSliderHandlers();
		this.contrastTextFieldAndSliderHandlers();

	} // initBrightnessAndContrast

	// handlers for brightness
	private void brightnessTextFieldAndSliderHandlers() {
		// text event handlers -- listener is a TextField method
		txfdBrightness.setOnAction(event -> {
			// Enter commits the typed value; losing focus below commits it too, so a value typed
			// and then tabbed away from is not lost.
			updateBrightnessSliderFromTextField();
		});

		txfdBrightness.focusedProperty().addListener((arg0, oldValue, newValue) -> {
			if (!newValue) { // when focus lost
				updateBrightnessSliderFromTextField();
			}
		});

		// when slider moves, update textField
		sliderBrightness.valueProperty().addListener((observableValue, oldValue, newValue) -> {
			// oldValue and newValue are slider's value.
			txfdBrightness.textProperty().setValue(String.valueOf(newValue.intValue()));
			// Slider values are truncated to int and divided by 100, e.g. 37.8 becomes 37 and then
			// brightness 0.37.
			swin.setBrightness(newValue.intValue() / 100d);
		});

	} // brightnessTextFieldAndSliderHandlers

	/**
	 * Commits the brightness text: e.g. "75" moves the slider to 75 and sets brightness 0.75; the
	 * slider listener then fires and writes the same values again, which changes nothing.
	 */
	private void updateBrightnessSliderFromTextField() {
		String strTmp = txfdBrightness.getText();
		// Empty text, or text ending in ".", restores the slider's current value as text instead
		// of changing brightness.
		if ((strTmp == null) || (strTmp.equals("")) || strTmp.endsWith(".")) {
			sLog.error("invalid int entered for TextField, not set to: " + txfdBrightness.getText()
					+ "reset to original value " + this.sliderBrightness.getValue());
			// reset the textField to the slider value
			txfdBrightness.textProperty().setValue(String.valueOf((int) sliderBrightness.getValue()));
		} else {
			// check validity of textField input
			try {
				int tmpInt = Integer.parseInt(strTmp);
				sliderBrightness.setValue(tmpInt);
				swin.setBrightness(tmpInt / 100d);
			} catch (NumberFormatException e) {
				// On a parse failure the text is left as typed and the slider and brightness keep
				// their old values.
				sLog.error("invalid int entered for textField, not set to: " + txfdBrightness.getText());
			}
		}
	} // updateBrightnessSliderFromTextField

	// handlers for contrast
	private void contrastTextFieldAndSliderHandlers() {
		// text event handlers -- listener is a TextField method
		txfdContrast.setOnAction(event -> {
			// Contrast uses the same scheme as brightness: commit on Enter or lost focus, text and
			// slider kept in step, value divided by 100.
			updateContrastSliderFromTextField();
		});

		txfdContrast.focusedProperty().addListener((arg0, oldValue, newValue) -> {
			if (!newValue) { // when focus lost
				updateContrastSliderFromTextField();
			}
		});

		// when slider moves, update textField
		sliderContrast.valueProperty().addListener((observableValue, oldValue, newValue) -> {
			// oldValue and newValue are slider's value.
			txfdContrast.textProperty().setValue(String.valueOf(newValue.intValue()));
			// E.g. a slider at 50 sets contrast 0.5 and writes "50" into the field.
			swin.setContrast(newValue.intValue() / 100d);
		});

	} // contrastTextFieldAndSliderHandlers

	/**
	 * "40" moves the slider to 40 and sets contrast 0.4; empty text or text ending in "." restores
	 * the slider value.
	 */
	private void updateContrastSliderFromTextField() {
		String strTmp = txfdContrast.getText();
		if ((strTmp == null) || (strTmp.equals("")) || strTmp.endsWith(".")) {
			sLog.error("invalid int entered for TextField, not set to: " + txfdContrast.getText()
					+ "reset to original value " + this.sliderContrast.getValue());
			// reset the textField to the slider value
			txfdContrast.textProperty().setValue(String.valueOf((int) sliderContrast.getValue()));
		} else {
			// check validity of textField input
			try {
				int tmpInt = Integer.parseInt(strTmp);
				sliderContrast.setValue(tmpInt);
				swin.setContrast(tmpInt / 100d);
			} catch (NumberFormatException e) {
				sLog.error("invalid int entered for textField, not set to: " + txfdContrast.getText());
			}
		}
	} // updateContrastSliderFromTextField

	/**
	 * Must be called after the stage has its scene, and once: besides the shortcuts it runs
	 * postInit on the table pane and makes it swin's selection controller, without which committed
	 * selections don't reach the tables.
	 */
	public void initializeAccelerators(Stage stage) {

		Scene scene = stage.getScene();
		assert (scene != null);

		// add keyboard shortcuts
		scene.getAccelerators().put(new KeyCodeCombination(KeyCode.P, KeyCombination.META_DOWN), () -> btnPlay.fire());
		scene.getAccelerators().put(new KeyCodeCombination(KeyCode.O, KeyCombination.META_DOWN),
				() -> onOpen(null));

		// F1 to F6 fire the zoom buttons, so they follow the buttons' FXML actions.
		scene.getAccelerators().put(new KeyCodeCombination(KeyCode.F1), () -> btnHPlus.fire());
		scene.getAccelerators().put(new KeyCodeCombination(KeyCode.F2), () -> btnHMinus.fire());
		scene.getAccelerators().put(new KeyCodeCombination(KeyCode.F3), () -> btnVPlus.fire());
		scene.getAccelerators().put(new KeyCodeCombination(KeyCode.F4), () -> btnVMinus.fire());
		scene.getAccelerators().put(new KeyCodeCombination(KeyCode.F5), () -> btnHZoomAll.fire());
		scene.getAccelerators().put(new KeyCodeCombination(KeyCode.F6), () -> btnVZoomAll.fire());

		// Enter, Escape and Backspace are scene-wide, acting on the active selection: commit it,
		// clear it, delete it.
		scene.getAccelerators().put(new KeyCodeCombination(KeyCode.ENTER), () -> onCommit());
		scene.getAccelerators().put(new KeyCodeCombination(KeyCode.ESCAPE), () -> onClear());
		scene.getAccelerators().put(new KeyCodeCombination(KeyCode.BACK_SPACE), () -> onDelete());
		scene.getAccelerators().put(new KeyCodeCombination(KeyCode.R, KeyCombination.CONTROL_DOWN),
				() -> btnReload.fire());

		try {
			eventTabPaneController.postInit(swin);
			swin.setSelectionController(eventTabPaneController);
		} catch (IOException e) {
			// A failure here only prints the trace; the view keeps running without the table link.
			e.printStackTrace();
		}
	}

	@FXML
	public void onOpen(ActionEvent event) {
		sLog.info("Open");

		// Tables belong to the current signal, so they are offered for saving and removed before a
		// new file is chosen. Cancel keeps them and the signal.
		if (!offerToSaveAndRemoveAllEventTables()) {
			return;
		}

		FileChooser chooser = new FileChooser();

		chooser.setTitle("Open Sound File");
		chooser.getExtensionFilters()
				.add(new FileChooser.ExtensionFilter("Raven Sound File", "*.wav", "*.flac", "*.mp3", "*.aif"));
		File f = chooser.showOpenDialog(mainPane.getScene().getWindow());

		// A null file means the dialog was canceled and nothing changes.
		if (f != null) {
			SignalSource s;
			try {
				// The file is given the epoch as its start time and null as its last argument; it
				// becomes the only file of a new SignalSource.
				SignalFile sfile = new SignalFile(f.toPath(), AudioFileUtils.getFileFormat(f), Instant.EPOCH, null);

				s = new SignalSource(null, true);
				s.addSignalFile(sfile);
				// swin is given the source before the field is set, so an exception above leaves
				// both the view and signalSource on the previous signal.
				swin.setSignalSource(s);
				signalSource = s;
			} catch (UnsupportedAudioFileTypeException | FileNotFoundException | FileIoException e) {
				sLog.error("Error opening sound file", e);
			}
		}
	}

	@FXML
	private void onReload() {
		// Showing the signal again reads its samples from the files anew, e.g. after one was
		// re-recorded.
		if (signalSource != null) {
			// Passes the same source back through setSignalSource, so swin is handed it again.
			setSignalSource(signalSource);
		}
	}

	private void initPlaybackRate() {
		// set the filter to be a double
		TextFieldFilterUtils.addPositiveDoubleFilter(txfdRate);
		if (swin != null && swin.getSoundPlayer() != null) {
			txfdRate.textProperty().setValue(df2.format(swin.getSoundPlayer().getPlaybackRate()));
		}

		// text event handlers -- listener is a TextField method
		txfdRate.setOnAction(event -> {
			updateSoundPlayerRateChange();
		});

		txfdRate.focusedProperty().addListener((arg0, oldValue, newValue) -> {
			if (!newValue) { // when focus lost
				updateSoundPlayerRateChange();
			}
		});

	} // initPlaybackRate

	/**
	 * Parses the rate with the default-locale NumberFormat, which reads a leading number and
	 * ignores the rest, e.g. "1.5x" gives 1.5; the player gets the rate only if it exists.
	 */
	private void updateSoundPlayerRateChange() {
		String strTmp;
		NumberFormat numberFormat = NumberFormat.getInstance();
		double tmpRate = 1; // default playbackRate
		try {
			strTmp = txfdRate.textProperty().getValue();
			Number n = numberFormat.parse(strTmp);
			tmpRate = n.doubleValue();

			if (swin != null && swin.getSoundPlayer() != null) {
				swin.getSoundPlayer().setPlaybackRate(tmpRate);
			}
		} catch (ParseException e) {
			sLog.error("Error Parsing playback rate,: " + txfdRate.getText());
			sLog.error("return to original value: " + swin.getSoundPlayer().getPlaybackRate());
			txfdRate.textProperty().setValue(df2.format(swin.getSoundPlayer().getPlaybackRate()));
		}
	} // updateSoundPlayerRateChange

	@FXML
	private void onStop() {
		// Stop, unlike pause, also reloads the player, per its method name.
		swin.getSoundPlayer().stopAndReload();
		sLog.debug("stop: " + swin.getSoundPlayer().currentTimeProperty());
	}

	@FXML
	private void onPause() {
		swin.getSoundPlayer().pause();
		sLog.debug("pause: " + swin.getSoundPlayer().currentTimeProperty());
	}

	@FXML
	private void onPlay() {
		// An active selection is one drawn but not yet committed; it takes priority over the
		// visible range.
		EventDefinition sel = swin.getActiveSelection();
		sLog.debug("Selection: " + sel);
		if (sel != null) {
			// Play covers the selection's time span, e.g. a selection from 2 s to 5 s plays just
			// those three seconds.
			swin.getSoundPlayer().setStartTime(sel.getMinTime());
			swin.getSoundPlayer().setStopTime(sel.getMaxTime());
			sLog.debug("setting play range to " + sel.getMinTime() + ", " + sel.getMaxTime());
		} else {
			// Without a selection, play covers the time span visible on screen.
			swin.getSoundPlayer().setStartTime(swin.getVisibleStartTime());
			swin.getSoundPlayer().setStopTime(swin.getVisibleEndTime());
		}

		try {
			// The signal is handed to the player on every play, so a newly opened file or a reload
			// is always what plays; if this fails, nothing plays.
			swin.getSoundPlayer().setSignal(signalSource);
		} catch (UnsupportedAudioFileException | LineUnavailableException | IOException e) {
			sLog.error("Error during sound playback. ", e);
			return;
		}
		swin.getSoundPlayer().play();
	}

	@FXML
	private void onSettings() {
		try {
			this.showGramParams();
		} catch (IOException e) {
			// Wrapped unchecked because an @FXML handler cannot throw a checked exception.
			throw new RuntimeException(e);
		}
	}

	private void onDelete() {
		swin.deleteActiveSelection();
	}

	private void onClear() {
		swin.clearSelection();
	}

	private void onCommit() {
		swin.commitSelection();
	}

	@FXML
	void zoomAllH() {
		swin.zoomAllX();
	}

	@FXML
	void zoomAllV() {
		swin.zoomAllY();
	}

	@FXML
	void zoomInH() {
		// The in and out factors are not reciprocals: 1.5 and 0.5 horizontally, 1.1 and 0.9
		// vertically.
		swin.zoomX(1.5);
	}

	@FXML
	void zoomInV() {
		swin.zoomY(1.1);
	}

	@FXML
	void zoomOutH() {
		swin.zoomX(0.5);
	}

	@FXML
	void zoomOutV() {
		swin.zoomY(0.9);
	}

	// selection is active = selected but not committed.
	@FXML
	void zoomToSelection() {
		// sel may be null when nothing is active; it is passed on as it is.
		EventDefinition sel = swin.getActiveSelection();
		swin.zoomToSelection(sel);
	}

	/**
	 * Set a new signal source.
	 * 
	 * @param signalSource new signal source.
	 */
	public void setSignalSource(SignalSource signalSource) {
		this.signalSource = signalSource;
		swin.setSignalSource(signalSource);
	}

	/**
	 * Shows the signal through the given selection view; tables are offered for saving first, but
	 * the result is not checked, so the new signal is set even if the user cancels.
	 */
	public void setSignalSourceView(SignalSource signalSource, EventDefinition selView) {
		sLog.info("setting new signal, clean up the selections first");
		offerToSaveAndRemoveAllEventTables();

		this.signalSource = signalSource;
		swin.setSignalSourceView(signalSource, selView);

	}

	/**
	 * returns the FXMLLoader used to load WaveView.fxml & can be used by other UI
	 * classes to load this control.
	 */
	public static FXMLLoader getFxmlLoader() {
		// Uses an absolute resource path and the same bundle that initialize loads; the caller
		// must still call load() and then wire the stage.
		final URL url = WaveViewController.class.getResource("/edu/nornedor/raven/core/view/WaveView.fxml");
		ResourceBundle resource = ResourceBundle.getBundle("raven-core", Locale.getDefault());

		return new FXMLLoader(url, resource);
	}

	/**
	 * Builds the modal spectrogram dialog on first use and refreshes it on each call.
	 */
	private void showGramParams() throws IOException {

		// Created once; later calls reuse the stage and its controller.
		if (stgGramParams == null) {
			sLog.debug("Gram stage is null, creating one");
			stgGramParams = new Stage();
			ResourceBundle resource = ResourceBundle.getBundle("raven-core", Locale.getDefault());
			stgGramParams.setTitle(resource.getString("configure.spectrogram.parameters"));
			FXMLLoader loader = new FXMLLoader(getClass().getResource("/edu/nornedor/raven/core/view/gramParams.fxml"),
					resource);
			Scene scene = new Scene(loader.load());
			stgGramParams.setScene(scene);
			stgGramParams.getIcons().add(Application.getIcon());

			stgGramParams.initModality(Modality.APPLICATION_MODAL);
			gramParamsController = loader.getController();
			gramParamsController.setResourceBundle(resource);
			scene.getStylesheets().add(StyleUtils.getRavenCss().toExternalForm());

			// Closing with the window's X goes through the controller's cancel, so unapplied edits
			// are dropped.
			stgGramParams.setOnCloseRequest(event -> {
				sLog.info("Gram param Stage is closing by x button");
				gramParamsController.cancelAndClose();
			});
		}
		// The dialog gets the sample rate and gram chart only when a signal is loaded; without one
		// it opens with just the current parameters.
		if (signalSource != null) {
			double sampleRate = signalSource.getSignalFormat().getSampleRate();
			sLog.info("setting singal sosurce sample rate to gramParamController: " + sampleRate);
			gramParamsController.setSampleRate(sampleRate);
			gramParamsController.setGramChart(gramChart);
		}

		// initUI runs on every show so the dialog reflects the parameters currently in use.
		gramParamsController.initUI(getGramParameters(), swin);
		stgGramParams.show();
	}

	/**
	 * Prefers the live gram chart's parameters, then swin's, then a new default set; after
	 * initialize the gram chart is set, so the first branch is the one taken.
	 */
	public GramParameters getGramParameters() {
		if (gramChart != null)
			return gramChart.getGramParams();
		else if (swin != null)
			return swin.getGramParameters();
		return new GramParameters();
	}

	/**
	 * Must be called for icons and close handling; without it file dialogs have no owner and
	 * onClose does nothing.
	 */
	public void setStage(Stage myStage) {
		this.myStage = myStage;
		this.myStage.getIcons().add(Application.getIcon());
		myStage.setOnCloseRequest(event -> {
			sLog.info("Wave View Stage is closing by x button");
			// Playback stops before the save offer, so it stays stopped even if the user then
			// cancels closing.
			swin.getSoundPlayer().stop();
			// need to check if there are tables to save
			if (!offerToSaveAndRemoveAllEventTables()) {
				sLog.info("user doesn't confirm closing tables, e.g., canceled, don't close wave view stage");
				// Consuming the close request keeps the window open.
				event.consume();
			} // else continue to close.

		});

	}

	@FXML
	public void onOpenTable() {
		// Create a file dialog to let the user choose which event table to read from
		// disk.
		if (eventTabPaneController == null || signalSource == null) {
			sLog.error("EventTableTabController is null or signalSource is null");
			return; // do nothing
		}
		if (openTableChooser == null) { // this is needed once.
			openTableChooser = new FileChooser();
			openTableChooser.setTitle(resourceBundle.getString("select.event.table.file.to.open"));

			openTableChooser.getExtensionFilters().add(EventTabPaneController.EXT_FILTER);
		}
		// Each dialog opens in the last table folder; after a pick, the file's parent folder is
		// stored as the new preference value.
		RavenFileUtils.setLastDirFromPref(lastDirTable, openTableChooser);
		File file = openTableChooser.showOpenDialog(myStage);
		if (file != null && file.exists()) {
			lastDirTable.setValue(file.getParent());
			Application.getPreferenceManager().storePreference(lastDirTable);

			try {
				eventTabPaneController.openTable(file);
			} catch (IOException e) {
				// Rethrown unchecked, so a read error surfaces as an uncaught exception rather
				// than a dialog.
				throw new RuntimeException(e);
			}
		}
	}

	@FXML
	public void onSaveTable() {
		// Only a current table with at least one selection can be saved; otherwise the action is
		// logged and ignored.
		if (eventTabPaneController == null || eventTabPaneController.getCurrentTable() == null
				|| eventTabPaneController.getCurrentTable().getSelectionList().isEmpty()) {
			sLog.error("No item in the table to save");
			return; // do nothing
		}
		if (saveTableChooser == null) { // this is needed once.
			saveTableChooser = new FileChooser();
			saveTableChooser.setTitle(resourceBundle.getString("select.an.event.table.to.open"));
			saveTableChooser.getExtensionFilters().add(EventTabPaneController.EXT_FILTER);
		}

		RavenFileUtils.setLastDirFromPref(lastDirTable, saveTableChooser);

		String tableName = eventTabPaneController.getCurrentTable().getName();
		// Suggests the table's name plus ".raventable", e.g. a table named "Birds" gives
		// "Birds.raventable".
		saveTableChooser.setInitialFileName(tableName + ".raventable");

		File file = saveTableChooser.showSaveDialog(myStage);
		if (file != null) {
			lastDirTable.setValue(file.getParent());
			Application.getPreferenceManager().storePreference(lastDirTable);
			try {
				eventTabPaneController.saveCurrentTable(file);
				Notifications.create().title(resourceBundle.getString("event.table.saved"))
						.text(MessageFormat.format(resourceBundle
								.getString("the.active.event.table.has.been.saved.successfully.to.0"), file.toPath()))
						.position(Pos.TOP_LEFT).showInformation();
			} catch (IOException e) {
				// A failed write is shown in an error dialog, and the success notification is not
				// shown.
				Alert alert = RavenAlert.error(resourceBundle.getString("error.dialog"), e.getLocalizedMessage());
				alert.setHeaderText(resourceBundle.getString("failed.to.save.event.table"));
				alert.showAndWait();
			}
		}
	}

	/**
	 * Returns true when there is nothing to ask, e.g. before initialize or when the table pane
	 * failed to load; otherwise returns the controller's answer, which callers treat as false when
	 * the user canceled.
	 */
	public boolean offerToSaveAndRemoveAllEventTables() {
		// a caller of offerToSaveAndRemoveAllEventTables is responsible for closing
		// the wave view...
		if (swin != null && eventTabPaneController != null) {
			return eventTabPaneController
					.offerToSaveAndCloseAllTabs(resourceBundle.getString("wave.spectrogram.view"));
		}

		return true;
	}

	@FXML
	private void onClose() {
		// just close the window. We may get confirmation to save tables.

		if (myStage != null) {
			sLog.info("Wave View stage closing by File menu");
			// The window closes only when the save offer is not canceled.
			if (this.offerToSaveAndRemoveAllEventTables())
				myStage.close();
			else {
				sLog.info("user doesn't confirm closing the tables, e.g. canceled,  don't close the wave view stage");
			}
		}
	}

	private void addExportImageMenus() {
		sLog.info("Adding export image menus");

		// The submenu is rebuilt from scratch each time the File menu opens, so it lists the
		// charts swin holds at that moment.
		menuExportImage.getItems().clear();

		ArrayList<SignalChart<Long, Number>> charts = swin.getSignalCharts();

		// With no charts the submenu stays empty.
		if (charts.isEmpty()) {
			sLog.info("No chart to add to export image menu");
			return;
		}
		// if more than 1 chart, add the all chart options
		if (charts.size() > 1) {
			MenuItem menuAll = new MenuItem(resourceBundle.getString("all.charts"));
			menuAll.setOnAction(e -> {
				exportAllChartsToPng();
			});
			menuExportImage.getItems().add(menuAll);

		}

		// for each chart, add a menu selection
		for (SignalChart<Long, Number> sigChart : charts) {
			String viewName = sigChart.getViewName();
			MenuItem menuItem = new MenuItem(viewName);
			// Each item captures its own chart, so choosing it exports only that chart.
			menuItem.setOnAction(e -> {
				exportChartToPng(sigChart);
			});

			menuExportImage.getItems().add(menuItem);

		}

	}

	private void exportChartToPng(SignalChart<Long, Number> chart) {
		BaseChart baseChart = chart.getChart();
		// The chooser is shared with exportAllChartsToPng; its filter is added once, while title,
		// folder and file name are set on each call.
		sLog.info("exporting: " + chart.getViewName() + baseChart.getTitle());
		// first show the file saver box
		if (exportImageChooser == null) {
			exportImageChooser = new FileChooser();
			// extension filter must be like "*.abc"
			FileChooser.ExtensionFilter filter = new FileChooser.ExtensionFilter("PNG", "*.png");
			exportImageChooser.getExtensionFilters().add(filter);
		}
		exportImageChooser.setTitle(resourceBundle.getString("select.location.to.export.chart.image.to"));
		RavenFileUtils.setLastDirFromPref(lastDirPng, exportImageChooser);
		exportImageChooser.setInitialFileName(chart.getViewName() + ".png");
		File loc = exportImageChooser.showSaveDialog(myStage);
		if (loc == null) {
			return;
		}
		lastDirPng.setValue(loc.getParent());
		Application.getPreferenceManager().storePreference(lastDirPng);

		// The write runs off the FX thread; get() waits for the export result so that a write
		// error fails the Task, whose handlers then run on the FX thread.
		Task<Void> writeImage = new Task<>() {

			@Override
			protected Void call() throws Exception {
				// Waits for the write, so that its error fails the task.
				baseChart.exportToPNG(loc.toPath()).get();
				return null;
			}
		};
		writeImage.setOnFailed(event -> showExportError(writeImage));
		writeImage.setOnSucceeded(event -> {
			Notifications.create().title(resourceBundle.getString("chart.image.exported"))
			.text(loc.toString()).position(Pos.TOP_LEFT).showInformation();
		});
		// The dialog follows the Task's progress and is shown before the thread starts.
		ProgressDialog pb = new ProgressDialog(writeImage);
		pb.setTitle(resourceBundle.getString("exporting.image"));
		pb.setHeaderText(MessageFormat.format(resourceBundle.getString("writing.image.file.to.0"), loc));
		pb.getDialogPane().getStylesheets().add(StyleUtils.getRavenCss().toExternalForm());
		pb.show();

		// A plain thread per export; nothing else waits for it.
		new Thread(writeImage).start();
	}

	private void exportAllChartsToPng() {
		sLog.info("Export all charts to png");
		// first show the file saver box
		if (exportImageChooser == null) {
			exportImageChooser = new FileChooser();
			// extension filter must be like "*.abc"
			FileChooser.ExtensionFilter filter = new FileChooser.ExtensionFilter("PNG", "*.png");
			exportImageChooser.getExtensionFilters().add(filter);

		}
		// Same flow as single-chart export, but writes swin's whole signal pane to one file,
		// suggested as "allCharts.png".
		exportImageChooser.setTitle(resourceBundle.getString("select.location.to.export.all.charts.to.png"));
		RavenFileUtils.setLastDirFromPref(lastDirPng, exportImageChooser);
		exportImageChooser.setInitialFileName("allCharts.png");
		File loc = exportImageChooser.showSaveDialog(myStage);
		if (loc == null) {
			return;
		}

		lastDirPng.setValue(loc.getParent());
		Application.getPreferenceManager().storePreference(lastDirPng);

		Task<Void> writeImage = new Task<>() {

			@Override
			protected Void call() throws Exception {
				// Waiting on the result lets a failure reach setOnFailed as in single-chart
				// export.
				swin.exportSignalPaneToPNG(loc.toPath()).get();
				return null;
			}
		};
		writeImage.setOnFailed(event -> showExportError(writeImage));
		writeImage.setOnSucceeded(event -> {
			Notifications.create().title(resourceBundle.getString("all.charts.exported"))
					.text(MessageFormat.format(resourceBundle
							.getString("all.charts.exported.successfully.to.png.at.0"), loc))
					.position(Pos.TOP_LEFT).showInformation();
		});
		ProgressDialog pb = new ProgressDialog(writeImage);
		pb.setTitle(resourceBundle.getString("exporting.image"));
		pb.setHeaderText(MessageFormat.format(resourceBundle.getString("writing.image.file.to.0"), loc));
		pb.getDialogPane().getStylesheets().add(StyleUtils.getRavenCss().toExternalForm());

		pb.show();
		new Thread(writeImage).start();
	}

	/** Tells the user why an image was not written; the task's cause is the write error. */
	private void showExportError(Task<Void> writeImage) {
		// get() wraps the write error in an ExecutionException, so the cause carries the message
		// the user sees.
		Alert alert = RavenAlert.error(writeImage.getException().getCause().getLocalizedMessage(),
				resourceBundle.getString("error.dialog"));
		alert.setHeaderText(resourceBundle.getString("failed.to.export.image"));
		alert.showAndWait();
	}

	@FXML
	private void onMenuFileShown() {
		sLog.info("File Menu Shown");
		// Rebuilding on every show keeps the export entries matched to the current charts.
		addExportImageMenus();
	}

}
