/*
 * Main-group category holding two text-field settings, a port and a USB port, both read from and
 * written back to the Pref singleton. Each control is built once in the constructor with a
 * validator, a saver and a converter. populate adds the title and then both controls each time the
 * category is shown.
 */
package app.settings.ui.category;

import app.core.utilities.Pref;
import app.frames.Messages;
import app.settings.ui.FieldType;
import app.settings.ui.SettingControl;
import app.settings.ui.SettingControlBuilder;

import javafx.scene.layout.VBox;

public final class GeneralCategory extends SettingsItem {
    /**
     * Built once per category instance, so the initial value comes from Pref when this object is
     * constructed, not when the pane is shown.
     */
    private SettingControl portField = null;
    private SettingControl usbPortField = null;

    public GeneralCategory() {
        super(SettingsItem.TYPE_ITEM, SettingsItem.GROUP_MAIN, Messages.getString("Settings.option.general"), "cat_general.png");

        // Validator results: 0 valid, 1 not a number, 2 out of range, 3 reserved port
        portField = new SettingControlBuilder().setType(FieldType.TYPE_TEXTFIELD)
                .setLabel(Messages.getString("SettingsFrame.Label_Port"))
                .setValue(Pref.getInstance().getPort() + "")
                .setValidator(v -> {
                    // The text is trimmed before parsing, so " 8080 " is accepted. "abc" returns
                    // 1, "1000" and "65536" return 2, "12134" returns 3, and any other value from
                    // 1001 to 65535 returns 0.
                    int value = 0;
                    try {
                        value = Integer.parseInt(v.trim());
                    } catch (NumberFormatException exception) {
                        return 1;
                    }
                    if (value > 1000 && value < 65536) {
                        if (value == 12134) {
                            return 3;
                        }
                        return 0;
                    }
                    return 2;
                })
                .setSaver(v -> {
                    // Parses the text again on its own; if the text is not a number, parseInt
                    // throws inside the try, setPort is skipped, and the stored port keeps its old
                    // value.
                    int value = 0;
                    try {
                        value = Integer.parseInt(v.trim());
                        Pref.getInstance().setPort(value);
                    } catch (NumberFormatException exception) {
                    }
                })
                .setConverter(v -> (int)v)
                .build();


        usbPortField = new SettingControlBuilder().setType(FieldType.TYPE_TEXTFIELD)
                .setLabel(Messages.getString("SettingsFrame.Label_Port_usb"))
                .setValue(Pref.getInstance().getUsbPort() + "")
                .setValidator(v -> {
                    // Same rules as the port field: accepted range 1001 to 65535, with 12134
                    // rejected as code 3.
                    int value = 0;
                    try {
                        value = Integer.parseInt(v.trim());
                    } catch (NumberFormatException exception) {
                        return 1;
                    }
                    if (value > 1000 && value < 65536) {
                        if (value == 12134) {
                            return 3;
                        }
                        return 0;
                    }
                    return 2;
                })
                .setSaver(v -> {
                    // Writes through setUsbPort; as with the port field, text that does not parse
                    // leaves the stored value unchanged.
                    int value = 0;
                    try {
                        value = Integer.parseInt(v.trim());
                        Pref.getInstance().setUsbPort(value);
                    } catch (NumberFormatException exception) {
                    }
                })
                .setConverter(v -> (int)v)
                .build();
    }

    @Override
    public final void populate(VBox pane) {
        addTitleLabel(pane);
        addControl(pane, portField);
        addControl(pane, usbPortField);
    }
}
