/*
 * Builds an undecorated window that lists every message from the notification center as its title,
 * text, time and an optional action button. When there are no messages it shows a single
 * placeholder label instead. The list is read once in the constructor, so messages added later
 * appear only in a new popup. Building the window marks all messages read, and the window closes
 * when it loses focus or after an action runs.
 */
package app.core.notifications;

import java.text.SimpleDateFormat;

import app.core.common.AppHelper;
import app.core.common.MessageDialog;
import app.frames.Messages;
import app.util.NotificationMessage;

import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * Lists the notification messages with their action buttons; opening it marks them read. It
 * closes when it loses the focus.
 */
public final class NotificationPopup extends Stage {
    public static double popupWidth = 300;

    public NotificationPopup() {
        initStyle(StageStyle.UNDECORATED);
        VBox list = new VBox(10);
        list.setPadding(new Insets(12));
        list.getStyleClass().add("notificationPopup");
        for (NotificationMessage message : NotificationCenter.getInstance().getMessages()) {
            Label title = new Label(message.getTitle());
            title.setWrapText(true);
            title.getStyleClass().add("notificationTitle");
            Label text = new Label(message.getMessage());
            text.setWrapText(true);
            text.getStyleClass().add("whiteLabel");
            // The pattern gives year-month-day and a 24-hour clock, so 9:05 pm prints as 21:05
            // after the date.
            Label date = new Label(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(message.getDate()));
            date.getStyleClass().add("mutedLabel");
            VBox entry = new VBox(4, title, text, date);
            if (message.getAction() != null) {
                NotificationBuilder.Action action = message.getAction();
                Button button = new Button(action.getLabel());
                if (action.isHighlight()) button.getStyleClass().add("highlightButton");
                button.setOnAction(e -> {
                    // run returning false means the action could no longer be carried out, so the
                    // user sees the expired text; the popup closes in either case.
                    if (!action.run()) {
                        new MessageDialog(message.getTitle(), Messages.getString("Notification.msg_action_expired")).display();
                    }
                    close();
                });
                entry.getChildren().add(button);
            }
            list.getChildren().add(entry);
        }
        if (list.getChildren().isEmpty()) {
            Label none = new Label(Messages.getString("Notification.label_none"));
            none.getStyleClass().add("whiteLabel");
            list.getChildren().add(none);
        }
        // A height of -1 lets the scene take the list's preferred height, so the window grows with
        // the number of entries.
        setScene(new Scene(list, popupWidth, -1));
        AppHelper.initFonts(this);
        focusedProperty().addListener((obs, was, focused) -> {
            // Only a true-to-false change closes the window, so it is not closed while it is still
            // unfocused before it first gains focus.
            if (was && !focused) close();
        });
        NotificationCenter.getInstance().markAllRead();
    }
}
