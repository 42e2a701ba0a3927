/*
 * TYPE_TEXTFIELD is the only constant, and it is the type SettingControls.build renders.
 */
package app.settings.ui;

public enum FieldType {
    TYPE_TEXTFIELD
}
