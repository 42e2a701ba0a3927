/*
 * Builds and runs the application's main window: an undecorated stage with a hand-made title bar,
 * a tab pane whose panels are created only while their tab is current, and a bottom network bar
 * with an interface selector and a connection light. The constructor assembles these in a fixed
 * order and stores the stage in the static instance. initWindow registers it on AppEventBus so the
 * @Subscribe handlers can react to device, busy-screen, restore, exit and deep-link events,
 * pushing UI work onto the FX thread with Platform.runLater. Tab changes go through switchTab,
 * unloadTab and loadTab, and refreshCurrentView and getCurrentContent act on whatever panel sits
 * in the selected tab's center. Window geometry is read from the Pref key "main" at start and
 * written back by saveWindowState, and every exit path ends in exitApplication.
 */
package app.mainwindow;

import app.core.MainJavaFXApp;
import app.core.model.ControlState;
import app.core.model.DeepLinkEvent;
import app.core.model.GridCell;
import app.core.model.GridEvent;
import app.core.model.NetworkAddress;
import app.core.model.WindowSettings;
import app.core.state.StateStore;
import app.core.utilities.Pref;
import app.core.update.AppVersion;
import app.core.update.UpdateCheck;
import app.core.update.Updater;
import app.macos.ui.StartupDialog;
import app.plugins.PluginManager;
import app.frames.Messages;
import app.frames.VersionHistoryWindow;
import app.tabs.assets.AssetGalleryPanel;
import app.tabs.assets.AssetGallerySidebar;
import app.tabs.events.EventBridge;
import app.tabs.events.GlobalEventsPanel;
import app.tabs.events.GlobalEventsSidebar;
import app.tabs.flows.FlowTemplatesPanel;
import app.tabs.flows.FlowTemplatesSidebar;
import app.tabs.guides.GuidesPanel;
import app.tabs.guides.GuidesSidebar;
import app.tabs.logs.LogsPanel;
import app.tabs.logs.LogsSidebar;
import app.tabs.pages.LegacyPagesSidebar;
import app.tabs.pages.PagesPanel;
import app.tabs.pages.PagesSidebar;
import app.tabs.states.GlobalStatesPanel;
import app.tabs.states.GlobalStatesSidebar;
import app.pro.ProChecker;
import app.pro.ProUpgradeInfo;
import app.pro.upgrades.ProUpgradeFactory;
import app.pro.upgrades.premade.PremadeControl;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.AppEventBus;
import app.util.ImageCache;
import app.util.LayoutUtils;
import app.util.NotificationMessage;
import app.util.PlatformUtils;
import app.util.WindowUtils;
import app.settings.ui.SettingsPanel;
import app.tabs.settings.SettingsStage;

import com.google.common.eventbus.Subscribe;

import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.Cursor;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.SingleSelectionModel;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;

import org.openjdk.jmh.Main;

import app.core.common.AppHelper;
import app.core.common.MessageDialog;
import app.core.files.AppPaths;
import app.core.files.premade.events.PremadeIconReceivedEvent;
import app.core.devices.events.ConnectedDeviceDataChangedEvent;
import app.core.devices.events.UnsecureCommunicationEvent;
import app.core.devices.events.VersionPopupEvent;
import app.core.devices.connection.Device;
import app.core.devices.connection.DeviceManager;
import app.core.devices.connection.events.ConnectionStatesChangedEvent;
import app.core.devices.connection.events.MultiConnectionHandshakeFinishedEvent;
import app.core.devices.connection.ui.ConnectionInfoPopup;
import app.core.network.NetworkInterfaceChangedEvent;
import app.core.messages.PendingMessages;
import app.core.events.HideBusyScreenEvent;
import app.core.events.NeedMobileUpdateEvent;
import app.core.events.RequestGracefulExitEvent;
import app.core.events.RestoreFailedEvent;
import app.core.events.RestoreStageEvent;
import app.core.events.ShowBusyScreenEvent;
import app.core.events.StopServicesEvent;
import app.core.logging.AppLog;
import app.core.notifications.NotificationBuilder;
import app.core.notifications.NotificationCenter;
import app.core.notifications.NotificationPopup;
import app.core.pages.PageManager;
import app.core.theme.ThemeManager;
import app.core.theme.Icons;
import app.tutorial.steps.TutorialManager;
import app.tutorial.steps.TutorialStep;
import app.integrations.twitch.TwitchEventSimulator;
import app.integrations.twitch.TwitchEventType;
import app.macos.ui.MacTrayManager;
import app.macos.ui.events.MacExitEvent;
import app.tabs.events.messages.ServerReadyEvent;

public class MainStage extends Stage {
	/**
	 * Passed with windowHeight both to the WindowSettings built from the stored string and to
	 * WindowUtils.setSizeLimits, whose other pair of limits is Double.MAX_VALUE.
	 */
	public static double windowWidth = 1143;
	static double windowHeight = 670;

	/**
	 * Set as the first step of the constructor so that objects built during construction, such as
	 * the PagesPanel created in loadTab(0), can reach the stage through it.
	 */
	public static MainStage instance = null;
	
	// Variables to remember the initial position of the drag
	double dragOffsetX = 0;
	double dragOffsetY = 0;

	private BorderPane titleBarPane;
	/**
	 * createNetworkBar replaces this object before updateConnectionIndicator first runs. Its
	 * background style, red or green, is the connection light.
	 */
	private StackPane connectionIndicator = new StackPane();
	private Label connectionLabel;
	private StackPane rootPane = new StackPane();
	private BorderPane contentPane = new BorderPane();
	
	/**
	 * Each entry reads as the address text followed by the port in parentheses, and the selection
	 * listener parses that whole string back into a NetworkAddress.
	 */
	private ComboBox<String> networkComboBox;

	/**
	 * Shared by the tutorial and the busy-screen handlers. Every assignment replaces the field,
	 * and onHideBusyScreenMsg removes only the overlay the field holds at that moment.
	 */
	private StackPane busyOverlay;

	/**
	 * Built from the Pref string under "main" in the constructor. saveWindowState writes into this
	 * same object and stores its string form back under that key.
	 */
	WindowSettings windowSettings;
	
	/*
	 * Occupancy of the grid cells
	 */
	private boolean occupiedCells[][] = new boolean[15][15];
	
	/*
	 * Grid cells, initialized with (-1, -1)
	 */
	private GridCell[][] gridCells = new GridCell[15][15];
	
	public AtomicBoolean busyFlag = new AtomicBoolean(false);
	public String pendingText = "";
	
	private TabPane tabPane;
	/**
	 * Index of the tab whose panel is currently loaded. It starts at 0 to match the pages panel
	 * that the constructor loads directly with loadTab(0).
	 */
	int currentTabIndex = 0;	// which tab is currently shown
	
	/**
	 * Width remembered by the non-native branch of toggleMaximize before the window fills the
	 * screen, and set back on restore. It stays 100 until the first maximize.
	 */
	double restoredWidth = 100; 
	
	/**
	 * getPremadeControls hands out this list itself, and setPremadeControls refills it in place,
	 * so anyone holding the reference sees the new contents.
	 */
	private ArrayList<PremadeControl> premadeControls = new ArrayList<PremadeControl>();

    /**
     * Keeps at most one hover popup open. Entering the indicator closes any open popup before
     * making a new one, and leaving it closes the popup and clears the field.
     */
    private ConnectionInfoPopup connectionPopup = null;

	/**
	 * Instantiates a new main screen.
	 */
	public MainStage(boolean startTutorial) {
		super();
		instance = this;		// singleton 

		AppLog.getInstance().info("Initializing DP", "Main screen start");

		MainJavaFXApp.startTime = System.currentTimeMillis();
		
		// keep running when the window is hidden
		Platform.setImplicitExit(false);
		
		// Initialized before any tab is built, because loadTab calls reloadStates on the same
		// store.
		StateStore.getInstance().initialize();

		/*
		 *  initialize window properties 
		 */
		initStyle(StageStyle.UNDECORATED);
		AppLog.getInstance().info("Initializing DP", "Initializing general app settings...");
		
		/*
		 * load last settings
		 */
		initWindow();

		// initWindow has now registered this stage on the event bus, created the data directories,
		// and started ServerStartTask on a separate thread.
		AppLog.getInstance().info("Initializing DP", "Creating main window...");
		
		/*
		 * create main pane
		 */
		rootPane = new StackPane();
		// Replaces the StackPane from the field initializer. bindToStage links this new pane to
		// the stage, and the pane becomes the scene root further down.
		LayoutUtils.bindToStage(rootPane, this);

		AppLog.getInstance().info("Initializing DP", "Initializing fonts...");
		
		/*
		 * initialize fonts and style defaults
		 */
		AppHelper.initFonts(this);

		AppLog.getInstance().info("Initializing DP", "Initializing controls...");
		
		/*
		 * our own title bar, having 
		 * - left: app name
		 * - right: notification button, settings button, minimize button, maximize/restore button, close button
		 */
		BorderPane titlePane = new BorderPane();
		titlePane.getStyleClass().add("generalTitleBar");
		titlePane.setStyle(ThemeManager.getInstance().getStyle());
		titlePane.setOnMouseClicked(new TitleBarClickHandler(this));
		
		// internal logo
		AppVersion v = AppVersion.parse(MainJavaFXApp.appVersion);
		
		// The shown version is the version name parsed from MainJavaFXApp.appVersion.
		Label appLabel = new Label("DECK PANEL - v" + v.getVersionName());
		appLabel.getStyleClass().add("generalTitleBarText");		
		HBox rightButtons = new HBox();
		HBox leftButtons = new HBox();
		
		
		
		// EXIT / CLOSE BUTTON
		Button btnXExit = new Button();
		btnXExit.getStyleClass().add("exitButton");
		// Each window button gets a shared style class plus one platform variant: the Mac class on
		// Mac, and the Win class on every other platform.
		if (PlatformUtils.isMac())
			btnXExit.getStyleClass().add("exitButtonMac");
		else
			btnXExit.getStyleClass().add("exitButtonWin");
		btnXExit.setOnAction(new ExitButtonHandler(this));
		
		
		// MAXIMIZE / RESTORE BUTTON (<>)
		Button btnMax = new Button();
		btnMax.getStyleClass().add("maxButton");
		if (PlatformUtils.isMac())
			btnMax.getStyleClass().add("maxButtonMac");
		else
			btnMax.getStyleClass().add("maxButtonWin");	
		btnMax.setOnAction(new MaximizeButtonHandler(this));
			
		
		// MINIMIZE BUTTON
		Button btnMin = new Button();
		btnMin.getStyleClass().add("minButton");
		if (PlatformUtils.isMac())
			btnMin.getStyleClass().add("minButtonMac");
		else
			btnMin.getStyleClass().add("minButtonWin");
		btnMin.setOnAction(new MinimizeButtonHandler(this));
				
		
		// SETTINGS BUTTON - simple dropdown menu
		Button btnSettings = new Button();
		btnSettings.getStyleClass().add("settingsButton");
		Tooltip tooltip = new Tooltip(Messages.getString("MainScreen.tooltip.settings"));
		// The Duration constructor takes milliseconds, so the tooltip appears after 1 ms,
		// practically at once.
		tooltip.setShowDelay(new Duration(1));
		tooltip.setStyle("-fx-font-size: 12px;");
		btnSettings.setTooltip(tooltip);
		
		// put items in menu
		// * Settings...
		// * ========
		// * Import icon pack...
		// * Import plug-in...
		// * Create backup
        // * ========
        // * FAQ
		// * Help
		// * Discord
        // * ========
		// * Check for update
		// * Version History
		btnSettings.setOnAction(e -> {
			// A new ContextMenu is built on every click, so the menu items and their handlers
			// start fresh each time the menu opens.
			ContextMenu settingsMenu = new ContextMenu();
			MenuItem miSettings = new MenuItem();
			miSettings.setText(Messages.getString("SettingsFrame.Screen_Title") + "...");
			miSettings.setOnAction(event -> {
				// APPLICATION_MODAL blocks input to all other windows of the application until the
				// settings stage closes, and initOwner ties it to this stage.
				SettingsStage ss = new SettingsStage();
				ss.initOwner(this);
				ss.initModality(Modality.APPLICATION_MODAL);
				ss.show();
			});
			settingsMenu.getItems().add(miSettings);
			settingsMenu.getItems().add(new SeparatorMenuItem());
			
			MenuItem miIcons = new MenuItem();
			miIcons.setText(Messages.getString("MainFrame.MenuItem_import_icon_pack"));
			miIcons.setOnAction(new ImportIconPackHandler(this));
			settingsMenu.getItems().add(miIcons);
			
			MenuItem miPlugin = new MenuItem();
			miPlugin.setText(Messages.getString("MainFrame.MenuItem_import_plugin"));
			miPlugin.setOnAction(new ImportPluginHandler(this));
			settingsMenu.getItems().add(miPlugin);
			
			MenuItem miBackup = new MenuItem();
			miBackup.setText(Messages.getString("MainFrame.MenuItem_create_backup"));
			miBackup.setOnAction(new CreateBackupHandler(this));
			settingsMenu.getItems().add(miBackup);
			
			settingsMenu.getItems().add(new SeparatorMenuItem());
			
			MenuItem miFAQ = new MenuItem();
			miFAQ.setText(Messages.getString("General_faq"));
			miFAQ.setOnAction(event -> {
				AppUtils.openUrl("https://www.deck-panel.example/faq.php");
			});
			settingsMenu.getItems().add(miFAQ);
			
			MenuItem miHelp = new MenuItem();
			miHelp.setText(Messages.getString("GuidesAndHelp.tab_label_guides"));
			miHelp.setOnAction(event -> {
				AppUtils.openUrl("https://www.deck-panel.example/blog/post/tutorials/get_started.php");
			});
			settingsMenu.getItems().add(miHelp);
			
			MenuItem miDiscord = new MenuItem();
			miDiscord.setText("Discord");
			miDiscord.setOnAction(event -> {
				AppUtils.openUrl("https://discord.gg/INVITE_CODE");
			});
			settingsMenu.getItems().add(miDiscord);
			
			// The x position adds the button's layout X inside its HBox, the HBox's layout X in
			// the title bar, and the stage's screen X. The y position is the stage top plus the
			// button height. Example: a stage at x 100, an HBox at 900 and a button at 40 give x
			// 1040.
			settingsMenu.show(btnSettings, btnSettings.getLayoutX() + this.getX() + btnSettings.getParent().getLayoutX(), this.getY() + btnSettings.getHeight());
			
			settingsMenu.getItems().add(new SeparatorMenuItem());
			
			MenuItem miCheckUpdate = new MenuItem();
			miCheckUpdate.setText(Messages.getString("SettingsStage.button_label_check_for_update"));
			miCheckUpdate.setOnAction(event -> {
                // The WAIT cursor stays until the UpdateCheck callback switches it back to
                // DEFAULT.
                getScene().setCursor(Cursor.WAIT);

                // start() runs the check away from the caller. The callback receives whether an
                // update exists along with the data handed to Updater, so every UI change inside
                // it goes through Platform.runLater.
                new UpdateCheck((updateAvailable, sb, versionString) -> {
                    Platform.runLater(() -> getScene().setCursor(Cursor.DEFAULT));
                    if (updateAvailable) {
                        // Clears any earlier update record before the newly found one is stored.
                        Updater.reset();
                        Updater.setAvailableUpdate(sb, versionString);

                        // need update
                        Platform.runLater(() -> {
                            MessageDialog md = new MessageDialog("Update", Messages.getString("SettingsStage.msg_update_available_check_criteria"));
                            md.display();
                        });
                    } else {
                        // no update available
                        Platform.runLater(() -> {
                            MessageDialog md = new MessageDialog("Update", Messages.getString("SettingsStage.msg_update_not_available"));
                            md.display();
                        });
                    }
                }).start();
			});
			settingsMenu.getItems().add(miCheckUpdate);

			MenuItem miVersions = new MenuItem();
			miVersions.setText(Messages.getString("SettingsFrame.version_history_button"));
			miVersions.setOnAction(event -> {
				VersionHistoryWindow vh = new VersionHistoryWindow();
				vh.initOwner(this);
				vh.initModality(Modality.APPLICATION_MODAL);
				vh.show();
			});
			settingsMenu.getItems().add(miVersions);
		});
		
		// MESSAGE CENTER BUTTON
		int notificationCount = NotificationCenter.getInstance().getMessageCount();
		// The button text starts with the current message count. NotificationCenter is then given
		// the button itself through setCounterButton.
		Button btnMessages = new Button("" + notificationCount);
		btnMessages.setGraphic(new ImageView(ImageCache.getInstance().getImage("ic_message.png", 18, 18)));
		btnMessages.setGraphicTextGap(8);
		btnMessages.getStyleClass().add("notificationButton");
		btnMessages.setOnAction(e -> {
			// Places the popup relative to the stage's right edge. If popupWidth were 400 and the
			// stage sat at x 0 with width 1143, x would be 1143 − 400 − 150 = 593. y ends up 38 px
			// below the stage top after the extra 2 is added.
			double x = instance.getWidth() + instance.getX() - NotificationPopup.popupWidth - 150;
			double y = instance.getY() + 36;

			NotificationPopup np = new NotificationPopup();
			y += 2;
			np.setX(x);
			np.setY(y);
			np.initOwner(instance);
			np.show();
		});
		NotificationCenter.getInstance().setCounterButton(btnMessages);
		
		Tooltip tooltipMessages = new Tooltip(Messages.getString("MainScreen.tooltip.notification_center"));
		tooltipMessages.setShowDelay(new Duration(1));
		tooltipMessages.setStyle("-fx-font-size: 12px;");
		btnMessages.setTooltip(tooltipMessages);
		
		/**
		 * Spacer labels
		 */
		Label lblEmptyWidth20 = new Label("");
		lblEmptyWidth20.getStyleClass().add("emptyWidth20");

		// The developer menu exists only when Pref reports dev tools enabled. Like the settings
		// menu, it is rebuilt and shown at the button on each click.
		if (Pref.getInstance().isDevToolsEnabled()) {
			// add "dev tools" button with a dropdown menu for benchmarks and test triggers
			Button btnDevTools = new Button();
			btnDevTools.getStyleClass().add("devToolsButton");
			btnDevTools.setOnAction(e -> {
				ContextMenu devToolMenu = new ContextMenu();
						
				Menu triggerMenu = new Menu("Trigger");
				Menu clearMenu = new Menu("Clear");
				Menu docMenu = new Menu("Docs");
				
				devToolMenu.getItems().addAll(clearMenu, triggerMenu, docMenu);

				MenuItem runBenchmarks = new MenuItem("Banchmarks");
				runBenchmarks.setOnAction(event -> {
					try {
						// Runs JMH from inside the app: -f 0 means no forked JVM, so benchmarks
						// run in this process, -i 5 sets five measurement iterations, -wi 1 sets
						// one warmup iteration, and -p passes a benchmark parameter. Failures are
						// only printed.
						Main.main(new String[] { "-f", "0", "-i", "5", "-wi", "1", "-p", "jmh.server.port=12662", "app._benchmarks.MainBenchmark" });
					} catch (Exception exception) {
						exception.printStackTrace();
					}					
				});
				triggerMenu.getItems().add(runBenchmarks);
				
				
				Menu triggerTwitchEvents = new Menu("Events");
				triggerMenu.getItems().add(triggerTwitchEvents);
				
				// Each entry fires one simulated event type through TwitchEventSimulator, using
				// createMenuItem to pair the label with its handler.
				triggerTwitchEvents.getItems().add(createMenuItem("Twitch Subriber event 1", event -> { TwitchEventSimulator.trigger(TwitchEventType.SUBSCRIBER_1);} ));
				triggerTwitchEvents.getItems().add(createMenuItem("Twitch Subriber event 2", event -> { TwitchEventSimulator.trigger(TwitchEventType.SUBSCRIBER_2);} ));
				triggerTwitchEvents.getItems().add(createMenuItem("Twitch Subriber event 3", event -> { TwitchEventSimulator.trigger(TwitchEventType.SUBSCRIBER_3);} ));
				triggerTwitchEvents.getItems().add(createMenuItem("Twitch Subriber event 4", event -> { TwitchEventSimulator.trigger(TwitchEventType.SUBSCRIBER_4);} ));
				triggerTwitchEvents.getItems().add(createMenuItem("Twitch Subriber event 5", event -> { TwitchEventSimulator.trigger(TwitchEventType.SUBSCRIBER_5);} ));

				triggerTwitchEvents.getItems().add(new SeparatorMenuItem());
				
				triggerTwitchEvents.getItems().add(createMenuItem("Twitch Channel Points (Headpats)", event -> { TwitchEventSimulator.trigger(TwitchEventType.HEADPATS);} ));
				triggerTwitchEvents.getItems().add(createMenuItem("Twitch Channel Points (Chocobo Rush!)", event -> { TwitchEventSimulator.trigger(TwitchEventType.CHOCOBO_RUSH);} ));
				
				triggerTwitchEvents.getItems().add(new SeparatorMenuItem());

				triggerTwitchEvents.getItems().add(createMenuItem("Twitch Bits (5)", event -> { TwitchEventSimulator.trigger(TwitchEventType.BITS);} ));

				triggerTwitchEvents.getItems().add(new SeparatorMenuItem());

				triggerTwitchEvents.getItems().add(createMenuItem("Twitch Whisper (Deck_Panel)", event -> { TwitchEventSimulator.trigger(TwitchEventType.WHISPER);} ));

				docMenu.getItems().add(createMenuItem("Generate Action Docs", event -> { AppHelper.generateActionDocs();} ));
				
				devToolMenu.show(btnDevTools, btnDevTools.getLayoutX() + this.getX() + btnDevTools.getParent().getLayoutX(), this.getY() + btnDevTools.getHeight());
				
			});
			
			rightButtons.getChildren().add(btnDevTools);
		}
		
		/**
		 * Add items to left and right
		 */
		rightButtons.getChildren().add(btnMessages);
		rightButtons.getChildren().add(btnSettings);
		// On Mac, close and minimize sit at the left before a spacer and the name label, with no
		// maximize button. Elsewhere the label is on the left and minimize, then maximize on
		// Windows only, then close come after the right-hand buttons.
		if (PlatformUtils.isMac()) {
			leftButtons.getChildren().add(btnXExit);
			leftButtons.getChildren().add(btnMin);
			
			leftButtons.getChildren().add(lblEmptyWidth20);
			leftButtons.getChildren().add(appLabel);
		} else {
			leftButtons.getChildren().add(appLabel);
		
			rightButtons.getChildren().add(btnMin);
			if (PlatformUtils.isWindows())
				rightButtons.getChildren().add(btnMax);
			rightButtons.getChildren().add(btnXExit);
		}
		
		
		/*
		 * Prepare TITLE BAR
		 *  * * * * * * * * * * * * * * * * * * * * * * * * *
		 * 
		 *  ---------------------------------------------- 
		 * | NAME | ........ ACTION BUTTONS .......... | X |
		 *  ---------------------------------------------- 
		 * 
		 *  * * * * * * * * * * * * * * * * * * * * * * * * *
		 */
		titlePane.setLeft(leftButtons);
		titlePane.setRight(rightButtons);
		this.titleBarPane = titlePane;
		
		// Pressing and dragging anywhere on the title bar moves the undecorated window, through
		// the two handlers that receive this stage.
		this.titleBarPane.setOnMousePressed(new DragPressHandler(this));
		this.titleBarPane.setOnMouseDragged(new DragHandler(this));

		/*
		 * Orient content layout around title bar (top) and network bar (bottom)
		 */
		contentPane.setTop(titleBarPane);

		/*
		 * Create content header (tabs) and content (pages, ...)
		 */
		tabPane = new TabPane();
		// The order of the tabs fixes the indices that switchTab, loadTab and onVersionPopup use:
		// 0 pages, 1 global states, 2 global events, 3 flow templates, 4 asset gallery, 5 guides
		// and help, 6 logs, and 7 the optional settings tab.
		BorderPane panePages = addTab(tabPane, Messages.getString("MainStage.title_pages"), (event) -> {
			switchTab(0);
		});
		
		BorderPane paneGlobalStates = addTab(tabPane, Messages.getString("MainStage.title_global_states"), (event) -> {
			switchTab(1);
		});

		BorderPane paneGlobalEvents = addTab(tabPane, Messages.getString("MainStage.title_global_events"), (event) -> {
			switchTab(2);
		});
		
		BorderPane paneFlowTemplates = addTab(tabPane, Messages.getString("MainStage.title_flow_templates"), (event) -> {
			switchTab(3);
		});
		
		BorderPane paneAssetGallery = addTab(tabPane, Messages.getString("MainStage.title_asset_gallery"), (event) -> {
			switchTab(4);
		});
		

		BorderPane paneGuidesHelp = addTab(tabPane, Messages.getString("MainStage.title_guides_and_help"), (event) -> {		
			switchTab(5);
		});
		
		BorderPane paneLogs = addTab(tabPane, Messages.getString("MainStage.title_logs"), (event) -> {
			switchTab(6);
		});

		// Added only when the setting testUseTabSettings is true. It becomes index 7, an icon-only
		// tab that loadTab fills with a SettingsPanel and no sidebar.
		if (AppSettings.getInstance().getBoolean("testUseTabSettings", false)) {
			// create new Tab for settings panel only
			Image icon = ImageCache.getInstance().getImage("icon_settings.png", 24, 24);
			EventHandler<Event> tabEventHandler = (event) -> {
				switchTab(7);
			};
			Tab tabSettings = new Tab("");
			tabSettings.setGraphic(new ImageView(icon));
			tabSettings.setClosable(false);
			tabSettings.setOnSelectionChanged(tabEventHandler);
			tabPane.getTabs().add(tabSettings);
			
			BorderPane paneSettings = new BorderPane();									// no menu - just settings panel in the center
			paneSettings.getStyleClass().add("MainMenuTabPaneContent");
			paneSettings.setStyle(ThemeManager.getInstance().getStyle());
			tabSettings.setContent(paneSettings);
		}
		
		// switchTab would skip index 0 because currentTabIndex already equals 0, so the first
		// panel is loaded here directly.
		loadTab(0);		// load first tab (pages)

		/*
		 * Style main menu - tabs and tab contents
		 */
		tabPane.setPrefHeight(8000);
		tabPane.getStyleClass().add("MainMenuTabPane");
		tabPane.setStyle(ThemeManager.getInstance().getStyle());
		
		contentPane.setCenter(tabPane);
		// Built after the tabs. createNetworkBar also creates the connection label and light that
		// updateConnectionIndicator needs.
		contentPane.setBottom(createNetworkBar());
		
		contentPane.setStyle("-fx-background-color: #1e1e1e;");
		
		/*
		 * Mac menu bar
		 */
		if (PlatformUtils.isMac()) {
			// On Mac, this menu moves into the system menu bar through setUseSystemMenuBar. Open
			// calls restoreWindow. Close posts StopServicesEvent and then
			// RequestGracefulExitEvent, and the latter reaches onRequestGracefullyExit and so
			// exitApplication.
			MenuBar menuBar = new MenuBar();
			Menu menuDeckPanel = new Menu("Deck Panel");
			MenuItem miOpen = new MenuItem("Open");
			miOpen.setOnAction(event -> {
				restoreWindow();
			});
			menuDeckPanel.getItems().add(miOpen);
			
			MenuItem miQuit = new MenuItem("Close");
			miQuit.setOnAction(event -> {
				AppEventBus.getInstance().post(new StopServicesEvent());
				AppEventBus.getInstance().post(new RequestGracefulExitEvent());
			});
			menuDeckPanel.getItems().add(miQuit);
			menuBar.getMenus().add(menuDeckPanel);
			
			menuBar.setUseSystemMenuBar(true);
			
			rootPane.getChildren().addAll(menuBar, contentPane);
		} else {
			rootPane.getChildren().add(contentPane);
		}

		/*
		 * reload old settings from last session and apply to window: width/height
		 */
		AppLog.getInstance().info("Initializing DP", "Initializing main scene...");
		
		// Size and position come from the string stored under "main", the same string
		// saveWindowState writes.
		windowSettings = new WindowSettings(Pref.getInstance().getString("main"), windowWidth, windowHeight);
		Scene scene = new Scene(
				rootPane,
				windowSettings.getWidth(), 
				windowSettings.getHeight());
		// The scene fill matches contentPane's background colour, so any uncovered area looks the
		// same.
		scene.setFill(Color.valueOf("#1e1e1e"));
		setX(windowSettings.getX());
		setY(windowSettings.getY());

		/*
		 * init scene
		 */
		this.setScene(scene);
		// Key presses anywhere in the scene and changes of window focus go to handlers that
		// receive this stage.
		scene.setOnKeyPressed(new KeyHandler(this));
		focusedProperty().addListener(new FocusChangeHandler(this));

		// When the platform maximizes natively, toggleMaximize returns without refreshing. This
		// width listener does the refresh instead on every scene width change, deferred with
		// runLater to a later pass on the FX thread.
		if (PlatformUtils.usesNativeMaximize()) {
			/*
			 * when width changes - refresh grid size
			 */
			scene.widthProperty().addListener((obs, oldVal, newVal) -> {
				Platform.runLater(() -> {
					refreshCurrentView(true);	// the grid control will resize based on the given page (if we have one open)
				});
			});
			
			// setOnCloseRequest holds a single handler, so on a Mac that also takes this branch,
			// the handler set below replaces this one.
			this.setOnCloseRequest(e -> {
				exitApplication();
			});
		}
		
		if (PlatformUtils.isMac()) {
			// On Mac a modal startup dialog opens at screen position (100, 100), owned by this
			// stage.
			StartupDialog sd = new StartupDialog();
			sd.initOwner(instance);
			sd.initModality(Modality.APPLICATION_MODAL);
			sd.setX(100);
			sd.setY(100);
			sd.show();
			
			setOnCloseRequest(e -> {
				AppEventBus.getInstance().post(new StopServicesEvent());
				AppEventBus.getInstance().post(new RequestGracefulExitEvent());
			});
		}
		
		// windowWidth and windowHeight form one pair of limits, and Double.MAX_VALUE forms the
		// other.
		WindowUtils.setSizeLimits(this, windowWidth, windowHeight, Double.MAX_VALUE, Double.MAX_VALUE);
		
		// Starts the event bridge and the scheduled update checks only after the window is fully
		// assembled.
		EventBridge.start();		
		
		Updater.reset();
		Updater.scheduleChecks();
		
		/*
		 *  after a delay, post the ready event and send pending messages
		 */
		AppUtils.runDelayed(5000, () -> {
			// Runs after the 5000 given to runDelayed. It posts ServerReadyEvent first and then
			// sends queued messages, but only when PendingMessages holds at least one.
			AppEventBus.getInstance().post(new ServerReadyEvent());	
			
			if (PendingMessages.getInstance().getPending().size() > 0) {
				PendingMessages.getInstance().sendPending();
			}
		});
		
		AppLog.getInstance().info("Initializing DP", "Main Stage Initialized");

		if (startTutorial) {
			// setup overlay (used for tutorial dimming)
			busyOverlay = new StackPane();
			// The translucent overlay covers everything in rootPane and is handed to
			// TutorialManager.start for dimming. Because it is stored in busyOverlay, a
			// HideBusyScreenEvent would remove it too.
			busyOverlay.setStyle("-fx-background-color: #00000088;");
			rootPane.getChildren().add(busyOverlay);

			// The step list is cleared first so the tutorial contains exactly the six steps added
			// below.
			TutorialManager.getInstance().clearSteps();

			// Step 1: Welcome (no target)
			TutorialStep step1 = new TutorialStep();
			step1.setTitle(Messages.getString("Tutorial.step_welcome_title"));
			step1.setBody(Messages.getString("Tutorial.step_welcome_body"));
			// The welcome step and the done step both use (-1, -1) as their position and set no
			// target screen or target element.
			step1.setPosition(new Point2D(-1, -1));
			TutorialManager.getInstance().addStep(step1);

			// Step 2: Pages control
			TutorialStep step2 = new TutorialStep();
			step2.setTitle(Messages.getString("MainStage.title_pages"));
			step2.setBody(Messages.getString("Tutorial.step_pages_control"));
			step2.setPosition(new Point2D(100, 130));
			step2.setTargetScreen(1);
			step2.setTargetElement(10);
			TutorialManager.getInstance().addStep(step2);

			// Step 3: Pages field
			TutorialStep step3 = new TutorialStep();
			step3.setTitle(Messages.getString("MainStage.title_pages"));
			step3.setBody(Messages.getString("Tutorial.step_pages_field"));
			step3.setPosition(new Point2D(300, 300));
			step3.setTargetScreen(3);
			step3.setTargetElement(11);
			TutorialManager.getInstance().addStep(step3);

			// Step 4: Premade buttons
			TutorialStep step4 = new TutorialStep();
			step4.setTitle(Messages.getString("Tutorial.title_premade_buttons"));
			step4.setBody(Messages.getString("Tutorial.step_premade_buttons_body"));
			step4.setPosition(new Point2D(550, 200));
			step4.setTargetScreen(4);
			step4.setTargetElement(10);
			TutorialManager.getInstance().addStep(step4);

			// Step 5: Update
			TutorialStep step5 = new TutorialStep();
			step5.setTitle(Messages.getString("Tutorial.title_update"));
			step5.setBody(Messages.getString("Tutorial.step_update_body"));
			step5.setPosition(new Point2D(610, 38));
			step5.setTargetScreen(1);
			step5.setTargetElement(12);
			TutorialManager.getInstance().addStep(step5);

			// Step 6: Done (no target)
			TutorialStep step6 = new TutorialStep();
			step6.setTitle(Messages.getString("Tutorial.step_done_title"));
			step6.setBody(Messages.getString("Tutorial.step_done_body"));
			step6.setPosition(new Point2D(-1, -1));
			TutorialManager.getInstance().addStep(step6);

			TutorialManager.getInstance().start(this.busyOverlay);
		}

	}

	
	
	/**
	 * Switch the tab to load contents - unloads old contents and loads the other contents
	 * @param tabIndex is the tab index
	 */
	private void switchTab(int tabIndex) {
		// Selection-change handlers fire for a tab both when it is selected and when it is
		// deselected. This guard makes a call with the index that is already current do nothing
		// instead of unloading and reloading the panel.
		if (currentTabIndex != tabIndex) {
			unloadTab(currentTabIndex);
			
			currentTabIndex = tabIndex;

			loadTab(currentTabIndex);
		}
	}
	
	
	/**
	 * Refresh the tab - by "unloading" its contents and then "loading them again". Used for most tabs so the data is reloaded...
	 */
	public final void refreshTab() {
		// Rebuilds the current tab's panel from scratch. This includes the StateStore reload that
		// loadTab performs.
		unloadTab(currentTabIndex);
		
		loadTab(currentTabIndex);
	}
	
	/**
	 * Load the content for the current tab
	 * @param tabIndex
	 */
	final void loadTab(int tabIndex) {
		// States are reloaded before every panel is built. A failure is only logged, and the panel
		// is still created from whatever state loaded.
		try {
			StateStore.getInstance().reloadStates();
		} catch (Exception e) {
			AppLog.getInstance().info("System", "Loading tabs has issues - reloading states partly unsuccesfull", true);
		}

		Tab tab = tabPane.getTabs().get(tabIndex);
		
		if (tab != null) {
			BorderPane tabContent = (BorderPane) tab.getContent();
			// unloadTab sets a tab's content to null, so every load after the first one creates a
			// fresh BorderPane here.
			if (tabContent == null) {
				tabContent = new BorderPane();
				tab.setContent(tabContent);
			}
			
			BaseTab contentPanel;
			// Each case puts a sidebar at the right and the main panel in the center.
			// getCurrentContent and unloadTab expect that center to be a BaseTab.
			switch (tabIndex) {		
				// create panels and load options, connect, all that
				case 0:
					// The pages panel gets this stage and then its sidebar: the new sidebar or the
					// legacy one, depending on the Pref switch. It must be wired to the sidebar
					// before both are placed.
					contentPanel = new PagesPanel(instance);
					if (Pref.getInstance().isNewSidebarEnabled()) {
						PagesSidebar sidebarPanel = new PagesSidebar();
						((PagesPanel) contentPanel).setSidebar(sidebarPanel);
						tabContent.setRight(sidebarPanel);
					} else {
						LegacyPagesSidebar sidebarPanel = new LegacyPagesSidebar();
						((PagesPanel) contentPanel).setSidebar(sidebarPanel);
						tabContent.setRight(sidebarPanel);
					}
					
					tabContent.setCenter(contentPanel);
					break;
					
				case 1:
					tabContent.setRight(new GlobalStatesSidebar());
					contentPanel = new GlobalStatesPanel();
					tabContent.setCenter(contentPanel);
					break;
					
				case 2:
					tabContent.setRight(new GlobalEventsSidebar());
					contentPanel = new GlobalEventsPanel();
					tabContent.setCenter(contentPanel);
					break;
					
				case 3:
					tabContent.setRight(new FlowTemplatesSidebar());
					contentPanel = new FlowTemplatesPanel();
					tabContent.setCenter(contentPanel);
					
					break;
					
				case 4:		// asset gallery
					tabContent.setRight(new AssetGallerySidebar());
					contentPanel = new AssetGalleryPanel();
					tabContent.setCenter(contentPanel);
					
					break;
				
					
				case 5:		// guides and help
					tabContent.setRight(new GuidesSidebar());
					contentPanel = new GuidesPanel();
					tabContent.setCenter(contentPanel);
					break;
				
				case 6:
					tabContent.setRight(new LogsSidebar());
					contentPanel = new LogsPanel();
					tabContent.setCenter(contentPanel);
					
					break;
				// This case is reachable only when the optional settings tab exists. It places a
				// SettingsPanel with no sidebar.
				case 7:
					contentPanel = new SettingsPanel();
					tabContent.setCenter(contentPanel);
					break;				
			}			
		}

		// Refreshes the panel just placed. If the selected tab still has no center panel,
		// refreshCurrentView selects tab 0 instead.
		refreshCurrentView(false);
	}

	/**
	 * Unload the content for the given tab
	 * @param tabIndex
	 */
	final void unloadTab(int tabIndex) {		
		// Works on the tab at the given index, which need not be the selected one. switchTab
		// passes the index that was current before the change.
		Tab tab = tabPane.getTabs().get(tabIndex);
		
		if (tab != null) {
			/*
			 * Get border panel
			 */
			BorderPane tabContent = (BorderPane) tab.getContent();
			if (tabContent != null) {
				// The center is cast to BaseTab, so every panel placed in a tab's center must be
				// one.
				BaseTab contentPanel = (BaseTab) tabContent.getCenter();		// single panel in center
				if (contentPanel != null) {
					/*
					 * call for unload
					 */
					contentPanel.unload();
				}
				
				/*
				 * Remove from pane, otherwise we have multiple MouseEvent handlers!
				 */
				tab.setContent(null);
			}
		}
		
		// Runs after every unload, including the unload inside refreshTab.
		AppUtils.cleanUp();
	}
	
	/**
	 * Create tab in the given TabPane
	 * @param tabPane to modify
	 * @param tabTitle is the title of the tab
	 * @param onSelectionHandler, the selection handler which is called when clicked
	 * @return borderpane which represents content 
	 */
	private static BorderPane addTab(TabPane tabPane, String tabTitle, EventHandler<Event> onSelectionHandler) {
		// Tabs cannot be closed. The handler attached here is what triggers switchTab when the
		// user picks the tab.
		Tab tab = new Tab(tabTitle);
		tab.setClosable(false);
		tab.setOnSelectionChanged(onSelectionHandler);
		tabPane.getTabs().add(tab);
		
		// Each tab starts with a styled, empty BorderPane so it has content before any panel is
		// loaded.
		BorderPane dummyPane = new BorderPane();	
		dummyPane.getStyleClass().add("MainMenuTabPaneContent");
		dummyPane.setStyle(ThemeManager.getInstance().getStyle());
		tab.setContent(dummyPane);
		
		return dummyPane;
	}
	
	/**
	 * Create a combo box with network addresses
	 * @return an HBox containing the network bar
	 */
	@SuppressWarnings("unchecked")
	private HBox createNetworkBar() {
		HBox container = new HBox();
		container.getStyleClass().add("ipContainer");
		container.setStyle(ThemeManager.getInstance().getStyle());
		
		ArrayList<NetworkAddress> localIPs = null;
		
		/*
		 *  Get all local IP addresses so we have all possible interfaces to choose from
		 */
		AppLog.getInstance().info("Initializing DP", "Get local ips...");
		localIPs = AppUtils.getLocalAddresses();
		
		networkComboBox = new ComboBox<String>();
		container.getChildren().add(networkComboBox);
		networkComboBox.getStyleClass().add("StandardComboBox");
		LayoutUtils.setFixedWidth(networkComboBox, 250);

		for (NetworkAddress ni : localIPs) {
			networkComboBox.getItems().add(ni.toString() + " (" + Pref.getInstance().getPort() + ")");
		}
		
		AppLog.getInstance().info("Initializing DP", "Loading last connection value...");

		/*
		 *  read last information about NIC
		 */
		NetworkAddress usedNIC = AppUtils.getUsedAddress();
		// This text, with the port appended, is shown when getUsedAddress returns null.
		String selectString = "Something went wrong...";
		if (usedNIC != null)
			selectString = usedNIC.toString();
		
		// The value is set before the listener is attached, so showing the stored address at start
		// does not save it again or post a change event.
		networkComboBox.setValue(selectString + " (" + Pref.getInstance().getPort() + ")");
		
		AppLog.getInstance().info("Initializing DP", "Setup selection model...");
		// The value is compared without case against the previous one, so picking the same entry
		// again does nothing.
		networkComboBox.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
			/**
			 * only react if new selected network address is really different from old one
			 */
			if (newValue.equalsIgnoreCase(oldValue))
				return;

			/*
			 * when a different network address has been selected - save it and announce the change
			 */
			NetworkAddress newNetAddress = NetworkAddress.parse(newValue);

			// The setting is saved and the event posted only when the label parses into an
			// address. The event carries the full label, including the port suffix.
			if (newNetAddress != null) {
				// save settings
				AppSettings.getInstance().setString("usedNetworkInterface", newNetAddress.toString());
				// Choosing an interface from this list also sets the connection type to WIFI.
				Pref.getInstance().setConnectionType("WIFI");
				
				// reconnect - by sending a network interface changed msg over the event bus
				AppEventBus.getInstance().post(new NetworkInterfaceChangedEvent(newValue));
			}
		});
		
		AppLog.getInstance().info("Initializing DP", "Creating simple controls...");

		HBox.setMargin(networkComboBox, new Insets(5, 0, 0, 5));

		/*
		 * Skip empty space
		 */
		HBox space = new HBox();
		// The spacer takes all the free width, pushing the connection indicator to the right edge
		// of the bar.
		HBox.setHgrow(space, Priority.ALWAYS);
		space.setAlignment(Pos.CENTER_RIGHT);

	
		HBox boxConnectionIndicator = new HBox();
		boxConnectionIndicator.setAlignment(Pos.CENTER);
		boxConnectionIndicator.setPadding(new Insets(0, 0, 0, 0));

		
		HBox.setMargin(boxConnectionIndicator, new Insets(6, 10, 6, 0));
	
		connectionLabel = new Label("");
		connectionLabel.getStyleClass().add("whiteLabel");
		
		boxConnectionIndicator.getChildren().add(connectionLabel);
		
		// The light is a 16×16 pane with a corner radius of 8, which draws it as a circle.
		connectionIndicator = new StackPane();
		LayoutUtils.setFixedHeight(connectionIndicator, 16);
		LayoutUtils.setFixedWidth(connectionIndicator, 16);
		connectionIndicator.setStyle("-fx-background-color: red; -fx-background-radius: 8px;");
		boxConnectionIndicator.getChildren().add(connectionIndicator);

		HBox.setMargin(connectionIndicator, new Insets(0, 0, 0, 10));

        boxConnectionIndicator.setOnMouseEntered(event -> {
            // on hover show box with device details
            if (connectionPopup != null) {
                connectionPopup.close();
            }

            // The popup is anchored to the screen position of the indicator box's top-left corner.
            Point2D screenPos = boxConnectionIndicator.localToScreen(0, 0); // boxConnectionIndicator is top-left
            connectionPopup = new ConnectionInfoPopup(screenPos);
            // Aligns the popup's right edge 10 px past the box's right edge. With the box at x
            // 1000 and width 120, and a popup width of 300, x is 1000 − 180 + 10 = 830, so the
            // popup ends at 1130.
            connectionPopup.setX(screenPos.getX() - (connectionPopup.getPopupWidth() - boxConnectionIndicator.getWidth()) + 10);
            // The popup sits entirely above the box, leaving a 6 px gap.
            connectionPopup.setY(screenPos.getY() - connectionPopup.getPopupHeight() - 6); // slightly higher than box
            connectionPopup.show();
        });

        boxConnectionIndicator.setOnMouseExited(event -> {
            if (connectionPopup != null) {
                connectionPopup.close();
                connectionPopup = null;
            }
        });


        space.getChildren().add(boxConnectionIndicator);
		container.getChildren().add(space);
		
		AppLog.getInstance().info("Initializing DP", "Update connection indicator...");

		updateConnectionIndicator();		// displays information about connected devices

		AppLog.getInstance().info("Initializing DP", "Done loading main screen...");

		return container;
	}
	
	/**
	 * Rebuilds the light and the label from DeviceManager each time. It depends on
	 * createNetworkBar having created both, and callers outside the constructor run it through
	 * Platform.runLater.
	 */
	private void updateConnectionIndicator() {
		connectionIndicator.getChildren().clear();

		// When Pref reports locked, a lock image goes inside the light, whatever its colour.
		if (Pref.getInstance().isLocked()) {
			// set the label to "locked"
			connectionIndicator.getChildren().add(new ImageView(ImageCache.getInstance().getImage("locked10px.png")));
		}
		
		if (DeviceManager.getInstance().getDevices().size() > 0) {
			// count fully and partially connected devices
			int fullyConnected = 0;
			int partiallyConnected = 0;
			for (Device device : DeviceManager.getInstance().getDevices()) {
				// A device counts as fully connected when its status equals 3 and it is connected.
				// Any other connected device counts as partial, and devices that are not connected
				// are not counted.
				if (device.getStatus() == 3 && device.isConnected()) {
					fullyConnected++;
					continue;
				}
				if (device.isConnected()) {
					partiallyConnected++;
				}
			}
			
			String amount;
			// Example: two fully connected devices and one partial device give the combined
			// message with 2 and 1 and a green light. Any connected device makes the light green.
			if (fullyConnected > 0 && partiallyConnected > 0) {
				amount = Messages.getString("MultiConnection.label_amount_connected_devices_and_partial", fullyConnected + "", partiallyConnected + "");
				connectionIndicator.setStyle("-fx-background-color: green; -fx-background-radius: 8px;");
			} else if (fullyConnected > 0) {
				amount = Messages.getString("MultiConnection.label_amount_connected_devices", fullyConnected + "");
				connectionIndicator.setStyle("-fx-background-color: green; -fx-background-radius: 8px;");
			} else if (partiallyConnected > 0) {
				amount = Messages.getString("MultiConnection.label_amount_partial_connected_devices", partiallyConnected + "");
				connectionIndicator.setStyle("-fx-background-color: green; -fx-background-radius: 8px;");
			} else {
				// Devices are known but none of them is connected, so the light turns red with the
				// not-connected text, as when there are no devices at all.
				amount = Messages.getString("MainStage.connection_label_device_not_connected");
				connectionIndicator.setStyle("-fx-background-color: red; -fx-background-radius: 8px;");
			}
			connectionLabel.setText(amount);
		} else {
			connectionIndicator.setStyle("-fx-background-color: red; -fx-background-radius: 8px;");
			connectionLabel.setText(Messages.getString("MainStage.connection_label_device_not_connected"));
		}
	}
	
	/**
	 * Refresh the view by invoking refresh on the tab contents
	 */
	@SuppressWarnings("unchecked")
	public final void refreshCurrentView(boolean forced) {
		// Only PagesPanel receives the forced flag. Every other panel gets a plain refresh().
		BaseTab contentPane = getCurrentContent();
		if (contentPane != null) {
			if (contentPane instanceof PagesPanel) {
				((PagesPanel) contentPane).refresh(forced);
			} else {
				contentPane.refresh();
			}
		} else {
			// always have the basic view - pages!
			SingleSelectionModel<Tab> selectionModel = tabPane.getSelectionModel();
			// With no panel in the selected tab, tab 0 is selected. Its selection handler then
			// loads the pages panel through switchTab.
			selectionModel.select(0);
		}
	}

	/**
	 * Pass the grid event to the control with the given coordinates in the grid
	 * @param gridX is the grid column
	 * @param gridY is the grid row
	 * @param ge is the grid event to pass to the control
	 */
	public final void forwardGridEvent(int gridX, int gridY, GridEvent ge) {
		// The event is passed on only when the selected tab shows a PagesPanel. On any other tab
		// it is dropped.
		Tab tab = tabPane.getSelectionModel().getSelectedItem();
		BorderPane contentPane = (BorderPane) tab.getContent();
		
		if (contentPane != null) {
			if (contentPane.getCenter() instanceof PagesPanel) {	
				PagesPanel pp = (PagesPanel) contentPane.getCenter();
	
				pp.handleGridEvent(gridX, gridY, ge);
			}
		}
	}

	private void initWindow() {		
	
		// initialize occupied cells
		for (int rows = 0; rows < 15; ++rows) {
			for (int cols = 0; cols < 15; ++cols) {
				occupiedCells[rows][cols] = false;
				
				gridCells[rows][cols] = new GridCell(-1, -1);
			}
		}
		
		// Registration has to happen before any event is posted to this stage, since none of the
		// @Subscribe methods run without it.
		AppEventBus.getInstance().register(this);
					
		/*
		 *  make sure the subdirectories exist
		 */
		File profileDir = new File(AppPaths.getProfileDir());
		// mkdirs also creates missing parent folders and simply returns false when the folder
		// already exists, so these calls can repeat on every start.
		profileDir.mkdirs();

		File pluginDir = new File(AppPaths.getPluginDir());
		pluginDir.mkdirs();

		File iconDir = new File(AppPaths.getIconDir());
		iconDir.mkdirs();

		File backupDir = new File(AppPaths.getBackupDir());
		backupDir.mkdirs();

		// Icon packs are prepared only after the icon folder has been created above.
		AppPaths.prepareIconPacks();
		
		File tempDir = new File(AppPaths.getTempDir());
		tempDir.mkdirs();

		File logDir = new File(AppPaths.getLogDir());
		logDir.mkdirs();

		File lexiconDir = new File(AppPaths.getLexiconDir());
		lexiconDir.mkdirs();

		File lightroomDir = new File(AppPaths.getSubDir("lightroom"));
		lightroomDir.mkdirs();
		
		/*
		 *  setting initial title
		 */
		this.setTitle("Deck Panel");
		Image icon = ImageCache.getInstance().getImage("androidicon.png");
		this.getIcons().add(icon);
		
		// The server starts on its own thread so the FX thread can finish building the window.
		new Thread(new ServerStartTask(this)).start();
		
		Icons.initialize();
	
		/*
		 * Set up mac tray menu if need be
		 */
		if (PlatformUtils.isMac()) {
			MacTrayManager.getInstance().setUp();
		}
	}

    @Subscribe
	public void onRequestGracefullyExit(RequestGracefulExitEvent evt) {
		// Reached from the Mac menu's Close item and the Mac close handler, both of which post
		// RequestGracefulExitEvent.
		exitApplication();
	}
	
	@Subscribe
	public void onRestoreFailed(RestoreFailedEvent evt) {
		// Shown when a RestoreFailedEvent arrives. The message tells the user the configured port
		// is used by another application.
		AppHelper.showError("The port that has been set for communication is already in use by a different application. Please use a different port for Deck Panel in the settings. Communication is not possible at this moment because the port is already in use.");
	}

	@Subscribe
	public void onRestoreStage(RestoreStageEvent evt) {
		restoreWindow();
	}
	
	@Subscribe
	public void onShowBusyScreenMsg(ShowBusyScreenEvent evt) {
		// Built on the FX thread because events may be posted from any thread. The StackPane
		// centers the progress indicator, and the top padding of 80 moves the message below it.
		Platform.runLater(() -> {
			busyOverlay = new StackPane();
			busyOverlay.setStyle("-fx-background-color: #00000088;");
			rootPane.getChildren().add(busyOverlay);
			
			ProgressIndicator indicator = new ProgressIndicator();
			busyOverlay.getChildren().add(indicator);
			Label text = new Label(evt.getMessage());
			text.setPadding(new Insets(80, 0, 0, 0));
			text.setStyle("-fx-text-fill: white;");
			busyOverlay.getChildren().add(text);
		});
	}
	
	@Subscribe
	public void onHideBusyScreenMsg(HideBusyScreenEvent evt) {
		Platform.runLater(() -> {
			// Does nothing when no overlay was ever created. Otherwise it empties, hides and
			// removes the overlay the field holds at that moment.
			if (busyOverlay != null) {
				busyOverlay.getChildren().clear();
				busyOverlay.setMouseTransparent(true);
				busyOverlay.setVisible(false);
				busyOverlay.setManaged(true);
				rootPane.getChildren().remove(busyOverlay);
			}
		});
	}	
	
	/**
	 * Runs on the FX thread. On Mac it first posts MacExitEvent, then stops and shuts down
	 * plugins, and on Windows it ends the services process. System.exit(0) ends the JVM even
	 * though implicit exit is turned off.
	 */
	private static void exitApplication() {
		Platform.runLater(() -> {
			if (PlatformUtils.isMac())
				AppEventBus.getInstance().post(new MacExitEvent());
			
			PluginManager.getInstance().stopPlugins();
			PluginManager.getInstance().shutdown();

			if (PlatformUtils.isWindows()) {
				// attempt to kill services if closing the main app
				ProcessBuilder pb = new ProcessBuilder("taskkill", "/F", "/IM", "deckpanelservices.exe");

				try {
					Process p = pb.start();
					p.waitFor();
					AppLog.getInstance().info("Services", "Force killed the services");
				} catch (IOException e) {
					AppLog.getInstance().error("Services", "Could not force the services to stop: " + e.getMessage());
				} catch (InterruptedException e) {
					AppLog.getInstance().error("Services", "Could not wait for services closing: " + e.getMessage());
				} catch (Exception e) {
                    AppLog.getInstance().error("Services", "Closing services failed: " + e.getMessage());
				}
			}

			Platform.exit();
			System.exit(0);
		});
	}
	
	@Subscribe
	public void onConnectedDeviceDataHasChangedEvent(ConnectedDeviceDataChangedEvent cdc) {		
		// This handler and the two below do the same two steps on the FX thread: recount devices
		// for the indicator, then force a refresh of the current panel.
		Platform.runLater(() -> {
			/*
			 * Update connection information
			 */
			updateConnectionIndicator();
			
			/*
			 * Update current view after the data has arrived
			 */
			refreshCurrentView(true);
		});
	}
	
	@Subscribe
	public void onMultiConnectionDeviceHandshakeFinished(MultiConnectionHandshakeFinishedEvent evt) {		
		Platform.runLater(() -> {
			/*
			 * Update connection information
			 */
			updateConnectionIndicator();
			
			/*
			 * Update current view after the data has arrived
			 */
			refreshCurrentView(true);
		});
	}
	
	@Subscribe
	public void onConnectionStatesChangedMsg(ConnectionStatesChangedEvent cs) {	
		Platform.runLater(() -> {
			/*
			 * Update connection information
			 */
			updateConnectionIndicator();

			/*
			 * Update current view
			 */
			refreshCurrentView(true);
		});
	}
	
	private void restoreWindow() {
		AppLog.getInstance().info("System", "Restoring Deck Panel window", true);
		
		// The restore itself runs later on the FX thread inside RestoreWindowTask, so it can be
		// requested from any thread.
		Platform.runLater(new RestoreWindowTask(this));
	}
	
	/**
	 * The X and Y positions are truncated to int before storing. The whole state is saved as one
	 * string under "main", the key the constructor reads.
	 */
	public final void saveWindowState() {
		windowSettings.setMaximized(this.isMaximized());

		windowSettings.setWidth(this.getWidth());
		windowSettings.setHeight(this.getHeight());
		windowSettings.setX((int) this.getX());
		windowSettings.setY((int) this.getY());
		
		Pref.getInstance().setString("main", windowSettings.toString());
	}

	/**
	 * Apply the given search pattern to the main screen
	 * @param query is the search pattern
	 */
	public final void applySearch(String query) {
		// Only the pages panel supports search. On any other tab the query is ignored.
		BaseTab contentPane = getCurrentContent();
		if (contentPane != null) {
			if (contentPane instanceof PagesPanel) {
				((PagesPanel) contentPane).search(query);
			}
		}
	}

	private static MenuItem createMenuItem(String text, EventHandler<ActionEvent> handler) {
	    MenuItem item = new MenuItem(text);
	    item.setOnAction(handler);
	    return item;
	}
	
	/**
	 * Toggle between maximized and restored window
	 */
	final void toggleMaximize() {
		// In the native branch the flag is flipped and the method returns without refreshing. The
		// scene width listener set in the constructor refreshes instead.
		if (PlatformUtils.usesNativeMaximize()) {
			if (this.isMaximized()) {
				this.setMaximized(false);
				return;
			} else {
				this.setMaximized(true);
				return;
			}
		} else {
			if (this.isMaximized()) {
				this.setMaximized(false);
				// Restoring sets back only the remembered width. Height and position stay as they
				// were while maximized.
				this.setWidth(restoredWidth);
			} else {
				restoredWidth = this.getWidth();
				Rectangle2D currentScreenBounds = new Rectangle2D(this.getX(), this.getY(), this.getWidth(), this.getHeight());
				// Fills the visual bounds (the area without task bars) of the first screen that
				// overlaps the current window rectangle, then marks the stage as maximized.
				Screen screen = Screen.getScreensForRectangle(currentScreenBounds).get(0);
				Rectangle2D visualBounds = screen.getVisualBounds();
				
				this.setX(visualBounds.getMinX());
				this.setY(visualBounds.getMinY());
				this.setWidth(visualBounds.getWidth());
				this.setHeight(visualBounds.getHeight());
				
				this.setMaximized(true);
			}
		}
		/*
		 * Update current view when maximize or restore has been pressed - preview of grid must change
		 */
		refreshCurrentView(false);
	}

	/**
	 * Expects a selected tab. It returns null when the selected tab has no content or no center
	 * panel, and otherwise the center cast to BaseTab.
	 */
	final BaseTab getCurrentContent() {
		BaseTab contentPane = null;
		Tab tab = tabPane.getSelectionModel().getSelectedItem();
		BorderPane borderPane = (BorderPane) tab.getContent();
		if (borderPane != null) {
			if (borderPane.getCenter() != null) {
				contentPane = (BaseTab) borderPane.getCenter();
			}
		}

		return contentPane;
	}
	
	@Subscribe
	public void onUnsecureCommunicationEvent(UnsecureCommunicationEvent evt) {
		// Code and device id are read before runLater so the deferred block uses the values from
		// this event.
		final String code = evt.getCode();
		final String devId = evt.getDeviceId();
		
		Platform.runLater(() -> {
			// AppPaths.shouldNotifyBlocked decides whether this device and code combination
			// produces any notice.
			if (AppPaths.shouldNotifyBlocked(devId, code)) {
	            if (PlatformUtils.isWindows()) {
	                SystemTray tray = SystemTray.getSystemTray();
	                TrayIcon[] icons = tray.getTrayIcons();
	                // On Windows the balloon message goes through the first tray icon registered
	                // with the SystemTray.
	                TrayIcon icon = icons[0];
	                
	                String infoMsg = "Blocked connection from device '" + evt.getDeviceId() + "' with code " + evt.getCode() + ". Click to open Deck Panel.";
	                
	                icon.displayMessage("Deck Panel", infoMsg, TrayIcon.MessageType.INFO);
	            }

	            Date now = new Date();

            	/*
				 * add a notification with an allow action
				 */

            	NotificationMessage unsecureMessage = new NotificationMessage();
            	// The id joins code and device id, so each blocked combination gets its own
            	// notification id.
            	unsecureMessage.setId("SECURE_CODE_" + code + devId);
            	unsecureMessage.setTitle(Messages.getString("SecureConnection.title"));
            	
            	// A missing device id or code is replaced with "Device" or "Unknown Code" in the
            	// message text.
            	unsecureMessage.setMessage(Messages.getString("SecureConnection.message",(devId != null ? devId : "Device"), (code != null ? code : "Unknown Code")));
            	unsecureMessage.setDate(now);
            	unsecureMessage.setImportance(2);
            	unsecureMessage.setRead(false);
            	unsecureMessage.setShowPopup(true);
            	// The message has one highlighted Allow action that carries the code and device
            	// id, with a timeout of 60.
            	unsecureMessage.setAction(new NotificationBuilder()
            			.withId("1")
            			.withLabel(Messages.getString("Generic_allow"))
            			.withTimeout(60)
            			.withDevice(code, devId)
            			.withHighlight(true)
            			.build());
			
            	NotificationCenter.getInstance().addMessage(unsecureMessage);				
			}
		});
	}
	
	@Subscribe
	public void onVersionPopup(VersionPopupEvent evt) {
		Platform.runLater(() -> {
			// Panels count as applied when DeviceManager has no pending changes. The sidebar of
			// the selected tab is then updated with that flag.
			boolean isApplied = !DeviceManager.getInstance().hasPendingChanges();
			int tabSelected = tabPane.getSelectionModel().getSelectedIndex();
			
			Tab tab = tabPane.getSelectionModel().getSelectedItem();
			BorderPane contentPane = (BorderPane) tab.getContent();
			if (contentPane != null) {
				switch (tabSelected) {
					case 0:
						if (Pref.getInstance().isNewSidebarEnabled()) {
							// The new pages sidebar also refreshes after taking the flag. That
							// work is queued once more with runLater, while the legacy sidebar
							// only takes the flag.
							Optional.ofNullable((PagesSidebar) contentPane.getRight())
							.ifPresent(sidebar -> Platform.runLater(() -> { sidebar.setApplied(isApplied); sidebar.refresh(); }));
						} else {
							Optional.ofNullable((LegacyPagesSidebar) contentPane.getRight())
									.ifPresent(sidebar -> { sidebar.setApplied(isApplied); });
						}
						break;
					
					case 1:
						Optional.ofNullable((GlobalStatesSidebar) contentPane.getRight())
								.ifPresent(sidebar -> { sidebar.setApplied(isApplied); });
						break;
	
					case 2:
						Optional.ofNullable((GlobalEventsSidebar) contentPane.getRight())
								.ifPresent(sidebar -> { sidebar.setApplied(isApplied); });
						break;
	
					case 3:
						Optional.ofNullable((FlowTemplatesSidebar) contentPane.getRight())
								.ifPresent(sidebar -> { sidebar.setApplied(isApplied); });
						break;
	
					case 4:
						Optional.ofNullable((AssetGallerySidebar) contentPane.getRight())
								.ifPresent(sidebar -> { sidebar.setApplied(isApplied); });
						break;
	
					// Tabs 5 and above have no sidebar that takes an applied flag, so nothing
					// happens for them.
					default:
						break;
				}
			}
		});
	}
	
	@Subscribe
	public void onShowMessageNeedMobileUpdateEvent(NeedMobileUpdateEvent evt) {
		// The id ends in the weekday number (0–6) from Date.getDay. The notification runs on the
		// posting thread, without runLater.
		Date now = new Date();
		NotificationMessage message = new NotificationMessage();
		message.setId("MOBILE_VERSION_DEPRECATED_" + now.getDay());
		message.setTitle("Old not supported version detected");
		message.setMessage("The device ( " + evt.getDevice().getName() + " ) you have connected runs on an old version of Deck Panel. Please update the mobile app to have full functionality. If you do not update you may experience issues while using Deck Panel.");
		message.setDate(now);
		message.setImportance(2);
		message.setRead(false);
		message.setShowPopup(true);
		
		NotificationCenter.getInstance().addMessage(message);
	}
	

	
	@Subscribe
	public void onDeepLink(DeepLinkEvent event) {
		// Type 1001 loads the pages panel, searches for the deep link value, and then looks up the
		// control state stored under that value.
		if (event.getType() == 1001) {		// search on the pages tab and show pro upgrade hints if needed
			Platform.runLater(() -> {
				switchTab(0);		// pages tab
				applySearch(event.getValue());
				ControlState controlState = PageManager.getInstance().getControlState(event.getValue());

				// An upgrade hint about multiple pages appears only when there are three or more
				// pages. That happens when access check 801 fails, or when the control's grid is 4
				// columns by 2 rows. In every other case the grid-size hint from 802 is shown. For
				// example, two pages with a 4×2 grid show nothing.
				if ((PageManager.getInstance().getPageCount() >= 3 && !ProChecker.hasAccess(1, 801))
						|| (controlState.getColumns() == 4 && controlState.getRows() == 2)) {
                    if (PageManager.getInstance().getPageCount() > 2) {
                        ProUpgradeInfo ui = ProUpgradeFactory.create(801);
                        ui.message = Messages.getString("ProUpgrade.msg_multiple_pages_needs_pro");
                        ProChecker.showUpgrade(3, ui, false, false);
                    }
				} else {
					ProUpgradeInfo ui = ProUpgradeFactory.create(802);
					ui.message = Messages.getString("ProUpgrade.msg_change_grid_size_needs_pro");
					ProChecker.showUpgrade(3, ui, false, false);
				}
			});
		} else if (event.getType() == 1002) {
			// Type 1002 searches the pages panel for the value, then opens the settings of the
			// control at the grid position the event carries.
			Platform.runLater(() -> {
				switchTab(0);		// pages tab
				
				BaseTab contentPane = getCurrentContent();
				if (contentPane != null) {
					if (contentPane instanceof PagesPanel) {
						PagesPanel pp = (PagesPanel) contentPane;
						pp.search(event.getValue());

						/**
						 * Open preferences of control at the given position
						 */
						pp.openControlSettings(event.getPosition().x, event.getPosition().y);
					}
				}
			});
		}
	}

	/**
	 * Returns the stored list itself, not a copy.
	 */
	public final ArrayList<PremadeControl> getPremadeControls() {
		return premadeControls;
	}

	/**
	 * Empties the existing list and copies the given entries into it, so the list object returned
	 * by getPremadeControls stays the same.
	 */
	public final void setPremadeControls(ArrayList<PremadeControl> premadeControls) {
		this.premadeControls.clear();
		this.premadeControls.addAll(premadeControls);
	}
	
	@Subscribe
	public void onPremadeControlsIconReceivedMsg(PremadeIconReceivedEvent event) {
		// Premade icons are shown only in the new pages sidebar, so this handler returns at once
		// when that sidebar is disabled or is not the one at the selected tab's right.
		if (!Pref.getInstance().isNewSidebarEnabled())
			return;
		
		Tab tab = tabPane.getSelectionModel().getSelectedItem();
		BorderPane contentPane = (BorderPane) tab.getContent();
		if (contentPane != null && contentPane.getRight() instanceof PagesSidebar) {
			PagesSidebar panelSelected = (PagesSidebar) contentPane.getRight();
			panelSelected.updatePremadeIcons();
		}
	}
}
