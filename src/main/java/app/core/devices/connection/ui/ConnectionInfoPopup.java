/*
 * An undecorated window that lists each device with its name, version and handshake state, or a
 * single not-connected line when the list is empty. The constructor reads DeviceManager's list
 * once, so the window does not update while it is open. CSS and layout are applied before the
 * constructor returns, so getPopupWidth and getPopupHeight give real sizes before the window is
 * shown and the caller can place it with them.
 */
package app.core.devices.connection.ui;

import app.core.common.AppHelper;
import app.core.devices.connection.Device;
import app.core.devices.connection.DeviceManager;
import app.frames.Messages;

import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * Shown while the mouse is over the connection indicator: one row per device with its name,
 * app version and state.
 */
public final class ConnectionInfoPopup extends Stage {
    private final GridPane grid = new GridPane();

    public ConnectionInfoPopup(Point2D anchor) {
        initStyle(StageStyle.UNDECORATED);
        grid.getStyleClass().add("connectionPopup");
        grid.setHgap(16);
        grid.setVgap(6);
        grid.setPadding(new Insets(12));
        int row = 0;
        for (Device device : DeviceManager.getInstance().getDevices()) {
            // Status 3 reads as connected; any other status reads as partial.
            String state = Messages.getString(device.getStatus() == 3 ? "ConnectionInfo.state_connected" : "ConnectionInfo.state_partial");
            grid.addRow(row++, label(device.getName()), label(device.getVersion()), label(state));
        }
        if (row == 0) {
            grid.addRow(0, label(Messages.getString("MainStage.connection_label_device_not_connected")));
        }
        setScene(new Scene(grid));
        AppHelper.initFonts(this);
        // Preferred sizes depend on the stylesheet that initFonts just attached, so CSS and layout
        // are run here rather than left until first show.
        grid.applyCss();
        grid.layout();
        setX(anchor.getX());
        setY(anchor.getY());
    }

    private static Label label(String text) {
        Label label = new Label(text);
        label.getStyleClass().add("whiteLabel");
        return label;
    }

    public double getPopupWidth() {
        // -1 asks for the width with no height constraint.
        return grid.prefWidth(-1);
    }

    public double getPopupHeight() {
        return grid.prefHeight(-1);
    }
}
