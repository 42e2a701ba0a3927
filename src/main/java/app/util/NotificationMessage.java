/*
 * Mutable bean for one notification-center entry. Every field starts null, zero or false until it
 * is set, so the default is an unread message with no popup.
 */
package app.util;

import java.util.Date;

import app.core.notifications.NotificationBuilder;

/**
 * One message of the notification center.
 */
public final class NotificationMessage {
    /**
     * No setter checks its value, so id, title, message and action may each be null.
     */
    private String id;
    private String title;
    private String message;
    /**
     * The setter keeps the given Date object itself, so later changes to that object show through.
     */
    private Date date;
    private int importance;
    private boolean read;
    private boolean showPopup;
    private NotificationBuilder.Action action;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public Date getDate() { return date; }
    public void setDate(Date date) { this.date = date; }
    public void setImportance(int importance) { this.importance = importance; }
    public boolean isRead() { return read; }
    public void setRead(boolean read) { this.read = read; }
    public boolean isShowPopup() { return showPopup; }
    public void setShowPopup(boolean showPopup) { this.showPopup = showPopup; }
    public NotificationBuilder.Action getAction() { return action; }
    public void setAction(NotificationBuilder.Action action) { this.action = action; }
}
