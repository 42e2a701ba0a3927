/*
 * Turns a SettingControl into JavaFX nodes; only text fields are rendered, with the label, the
 * field and a message line stacked in one VBox.
 */
package app.settings.ui;

import app.frames.Messages;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;

public final class SettingControls {
    private SettingControls() {}

    /**
     * A label and a text field. On Enter or when the field loses the focus the text is validated:
     * code 0 saves it, any other code shows its message and saves nothing.
     */
    public static Node build(SettingControl control) {
        // Any other type gives null, so callers must handle a missing node.
        if (control.type != FieldType.TYPE_TEXTFIELD) return null;
        Label label = new Label(control.label);
        label.getStyleClass().add("whiteLabel");
        TextField field = new TextField(control.value);
        Label message = new Label();
        message.getStyleClass().add("warningLabel");
        // Enter and focus loss share this one Runnable, so both validate and save the same way.
        Runnable commit = () -> {
            int code = control.validator.applyAsInt(field.getText());
            if (code == 0) {
                control.saver.accept(field.getText());
                // value is updated after the saver, so it holds the last saved text and not the
                // last typed one.
                control.value = field.getText();
                message.setText("");
            } else {
                // Code 3 reads Settings.validation_3; the field keeps the rejected text so it can
                // be corrected.
                message.setText(Messages.getString("Settings.validation_" + code));
            }
        };
        field.setOnAction(e -> commit.run());
        // The listener fires on both focus changes, but only losing the focus commits; pressing
        // Enter and then tabbing away commits twice and saves the same text again.
        field.focusedProperty().addListener((obs, was, focused) -> {
            if (!focused) commit.run();
        });
        VBox box = new VBox(6, label, field, message);
        box.getStyleClass().add("settingControl");
        return box;
    }
}
