/*
 * Opens a read-only, wrapping text window of 600 by 450 that shows a text resource read as UTF-8.
 */
package app.frames;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import app.core.common.AppHelper;

import javafx.scene.Scene;
import javafx.scene.control.TextArea;
import javafx.stage.Stage;

/**
 * Shows the shipped version history.
 */
public final class VersionHistoryWindow extends Stage {
    public VersionHistoryWindow() {
        setTitle(Messages.getString("SettingsFrame.version_history_button"));
        TextArea text = new TextArea();
        text.setEditable(false);
        text.setWrapText(true);
        try (InputStream in = VersionHistoryWindow.class.getResourceAsStream("/version_history.txt")) {
            text.setText(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            // On a read error, the error message is shown in the text area in place of the
            // history, and the window still opens.
            text.setText(e.getMessage());
        }
        setScene(new Scene(text, 600, 450));
        AppHelper.initFonts(this);
    }
}
