/*
 * A modeless message window: the constructor builds the wrapped label, OK button and styled
 * layout, and display sets the owner and shows it. Because it is a Stage, callers create and
 * display it on the FX thread, as AppHelper does through Platform.runLater.
 */
package app.core.common;

import app.mainwindow.MainStage;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * A small window with a title, a message and an OK button that closes it.
 */
public class MessageDialog extends Stage {
    public MessageDialog(String title, String message) {
        setTitle(title);
        Label label = new Label(message);
        label.setWrapText(true);
        // Caps the label at 400 px so long messages wrap instead of widening the window.
        label.setMaxWidth(400);
        label.getStyleClass().add("whiteLabel");
        Button ok = new Button("OK");
        // As the default button, Enter also closes the dialog.
        ok.setDefaultButton(true);
        ok.setOnAction(e -> close());
        VBox box = new VBox(16, label, ok);
        box.setAlignment(Pos.CENTER);
        box.setPadding(new Insets(20));
        box.getStyleClass().add("dialogPane");
        setScene(new Scene(box));
        AppHelper.initFonts(this);
    }

    /**
     * Shows the dialog above the main window.
     */
    public void display() {
        // initOwner is only allowed before the stage is first shown, so a second display call
        // skips it once the owner is set.
        if (getOwner() == null) initOwner(MainStage.instance);
        show();
    }
}
