/*
 * Base column for tab sidebars: a styled title label followed by appliedBox, whose content
 * setApplied rebuilds. Subclasses add their own children after these two.
 */
package app.tabs;

import app.core.devices.connection.DeviceManager;
import app.core.theme.ThemeManager;
import app.frames.Messages;

import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

/**
 * The right-hand column of a tab: a title and, where the tab shows it, whether the devices have
 * the latest pages, with a button that sends them.
 */
public class TabSidebar extends VBox {
    /**
     * Holds only the applied-state nodes, so setApplied can clear and redraw them without touching
     * the title or the subclass content.
     */
    private final VBox appliedBox = new VBox(8);

    public TabSidebar(String title) {
        super(12);
        getStyleClass().add("tabSidebar");
        setStyle(ThemeManager.getInstance().getStyle());
        setPadding(new Insets(16));
        setPrefWidth(300);
        Label titleLabel = new Label(title);
        titleLabel.getStyleClass().add("SettingV2CategoryTitle");
        getChildren().addAll(titleLabel, appliedBox);
    }

    public void setApplied(boolean applied) {
        // Cleared first, so repeated calls swap the state in place of stacking labels.
        appliedBox.getChildren().clear();
        Label label = new Label(Messages.getString(applied ? "Sidebar.label_applied" : "Sidebar.label_not_applied"));
        label.setWrapText(true);
        label.getStyleClass().add(applied ? "whiteLabel" : "warningLabel");
        appliedBox.getChildren().add(label);
        // The send button appears only while changes are pending; pressing it calls
        // DeviceManager.applyChanges but does not redraw this box.
        if (!applied) {
            Button send = new Button(Messages.getString("Sidebar.button_apply"));
            send.setOnAction(e -> DeviceManager.getInstance().applyChanges());
            appliedBox.getChildren().add(send);
        }
    }

    protected final void showAppliedState() {
        // Reads the state once; the box does not follow later changes unless this method or
        // setApplied runs again.
        setApplied(!DeviceManager.getInstance().hasPendingChanges());
    }
}
