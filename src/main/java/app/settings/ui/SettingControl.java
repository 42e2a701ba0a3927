/*
 * A plain holder filled by SettingControlBuilder. Its fields are package-private, so only
 * app.settings.ui code reads or changes them, and SettingControls.build updates value after each
 * save.
 */
package app.settings.ui;

import java.util.function.Consumer;
import java.util.function.DoubleFunction;
import java.util.function.ToIntFunction;

/**
 * One setting: its field type, label and value, the validator (0 valid, else a message code),
 * the saver and the converter of the stored value.
 */
public final class SettingControl {
    FieldType type;
    String label;
    String value;
    ToIntFunction<String> validator;
    Consumer<String> saver;
    DoubleFunction<Object> converter;
}
