/*
 * A fluent builder in which each setter writes into one SettingControl and returns this, and build
 * hands out that same object.
 */
package app.settings.ui;

import java.util.function.Consumer;
import java.util.function.DoubleFunction;
import java.util.function.ToIntFunction;

public final class SettingControlBuilder {
    /**
     * One control per builder: a setter called after build changes the control already returned,
     * and calling build twice returns the same object.
     */
    private final SettingControl control = new SettingControl();

    public SettingControlBuilder setType(FieldType type) {
        control.type = type;
        return this;
    }

    public SettingControlBuilder setLabel(String label) {
        control.label = label;
        return this;
    }

    public SettingControlBuilder setValue(String value) {
        control.value = value;
        return this;
    }

    public SettingControlBuilder setValidator(ToIntFunction<String> validator) {
        control.validator = validator;
        return this;
    }

    public SettingControlBuilder setSaver(Consumer<String> saver) {
        control.saver = saver;
        return this;
    }

    public SettingControlBuilder setConverter(DoubleFunction<Object> converter) {
        control.converter = converter;
        return this;
    }

    /**
     * Nothing is checked here; SettingControls.build calls the validator and saver on commit, so a
     * text field needs both set.
     */
    public SettingControl build() {
        return control;
    }
}
