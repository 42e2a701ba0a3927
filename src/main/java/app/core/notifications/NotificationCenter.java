/*
 * Keeps the notification messages, newest first, in one shared list and mirrors the number of
 * unread ones onto a button's text. addMessage can be called from any thread: the list changes
 * under the instance lock, and the button update runs later on the JavaFX thread. The popup reads
 * a copy through getMessages and then calls markAllRead, which resets the counter to zero.
 */
package app.core.notifications;

import java.util.ArrayList;
import java.util.List;

import app.util.NotificationMessage;

import javafx.application.Platform;
import javafx.scene.control.Button;

/**
 * The notification messages; the counter button shows the number of unread ones and opens the
 * popup.
 */
public final class NotificationCenter {
    private static final NotificationCenter instance = new NotificationCenter();
    private final List<NotificationMessage> messages = new ArrayList<>();
    private Button counterButton = null;

    public static NotificationCenter getInstance() {
        return instance;
    }

    /**
     * Adds the message, in place of an earlier one with the same id.
     */
    public void addMessage(NotificationMessage message) {
        synchronized (this) {
            // An id already in the list is dropped before the insert, so re-adding a message with
            // the same id moves the new copy to the top instead of listing it twice.
            messages.removeIf(m -> m.getId().equals(message.getId()));
            messages.add(0, message);
        }
        Platform.runLater(() -> {
            updateCounter();
            // Firing the counter button opens the popup, which happens only when a button has been
            // set.
            if (message.isShowPopup() && counterButton != null) counterButton.fire();
        });
    }

    public synchronized List<NotificationMessage> getMessages() {
        return new ArrayList<>(messages);
    }

    public synchronized int getMessageCount() {
        return (int) messages.stream().filter(m -> !m.isRead()).count();
    }

    public void setCounterButton(Button button) {
        counterButton = button;
        updateCounter();
    }

    void markAllRead() {
        synchronized (this) {
            messages.forEach(m -> m.setRead(true));
        }
        updateCounter();
    }

    private void updateCounter() {
        if (counterButton != null) counterButton.setText(getMessageCount() + "");
    }
}
