/*
 * Settings window: a new SettingsPanel in a 900 by 600 scene, titled from the messages bundle,
 * with fonts set up once the scene exists.
 */
package app.tabs.settings;

import app.core.common.AppHelper;
import app.frames.Messages;
import app.settings.ui.SettingsPanel;

import javafx.scene.Scene;
import javafx.stage.Stage;

/**
 * The Settings window, holding the settings panel.
 */
public final class SettingsStage extends Stage {
    public SettingsStage() {
        setTitle(Messages.getString("SettingsFrame.Screen_Title"));
        setScene(new Scene(new SettingsPanel(), 900, 600));
        AppHelper.initFonts(this);
    }
}
