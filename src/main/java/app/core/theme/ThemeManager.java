/*
 * Returns one fixed string of CSS colour variables for use as an inline style; it holds no state,
 * and every call gives the same text.
 */
package app.core.theme;

/**
 * The theme's colours as CSS variables, set on the panes that the stylesheet styles.
 */
public final class ThemeManager {
    private static final ThemeManager instance = new ThemeManager();

    public static ThemeManager getInstance() {
        return instance;
    }

    public String getStyle() {
        return "-dp-background: #1e1e1e; -dp-panel: #2b2b2b; -dp-accent: #4682d4; -dp-text: #ffffff; -dp-muted: #969696;";
    }
}
