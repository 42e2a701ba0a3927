/*
 * Starts the JavaFX application: main hands control to launch, which calls start on the FX thread.
 * start checks for saved window state before anything else, loads the plug-ins, then builds and
 * shows the main window with that first-start flag.
 */
package app.core;

import app.core.utilities.Pref;
import app.mainwindow.MainStage;
import app.plugins.PluginManager;

import javafx.application.Application;
import javafx.stage.Stage;

/**
 * The program's start: loads the plug-ins and opens the main window. The first start (no saved
 * window state yet) runs the tutorial.
 */
public class MainJavaFXApp extends Application {
    /**
     * Set when the class is loaded, which happens before main runs.
     */
    public static long startTime = System.currentTimeMillis();
    public static String appVersion = "1.0.0";

    public static void main(String[] args) {
        launch(args);
    }

    @Override
    public void start(Stage primaryStage) {
        // A missing "main" preference is what marks the first start.
        boolean firstStart = Pref.getInstance().getString("main") == null;
        PluginManager.getInstance().load();
        new MainStage(firstStart).show();
    }
}
