/*
 * Parses a stored "x,y,width,height,maximized" string into window bounds and writes it back with
 * toString, so the two match. Null, any count of parts other than five, or a number that fails to
 * parse leaves the defaults: position 50,50, the given size and not maximized.
 */
package app.core.model;

/**
 * A window's place, size and maximized flag, stored as "x,y,width,height,maximized".
 */
public final class WindowSettings {
    private double x = 50;
    private double y = 50;
    private double width;
    private double height;
    private boolean maximized = false;

    public WindowSettings(String stored, double defaultWidth, double defaultHeight) {
        width = defaultWidth;
        height = defaultHeight;
        if (stored == null) return;
        String[] parts = stored.split(",");
        try {
            if (parts.length == 5) {
                double[] values = new double[4];
                // All four numbers go into a temporary array before any field changes, so a bad
                // third number does not leave x and y set beside the default size.
                for (int i = 0; i < 4; i++) values[i] = Double.parseDouble(parts[i]);
                x = values[0];
                y = values[1];
                width = values[2];
                height = values[3];
                // parseBoolean gives true only for "true" in any letter case and false for
                // anything else.
                maximized = Boolean.parseBoolean(parts[4]);
            }
        } catch (NumberFormatException e) {
            // keeps the defaults
        }
    }

    public double getX() { return x; }
    public void setX(double x) { this.x = x; }
    public double getY() { return y; }
    public void setY(double y) { this.y = y; }
    public double getWidth() { return width; }
    public void setWidth(double width) { this.width = width; }
    public double getHeight() { return height; }
    public void setHeight(double height) { this.height = height; }
    public void setMaximized(boolean maximized) { this.maximized = maximized; }

    @Override
    public String toString() {
        // x 10, y 20, 800 by 600, not maximized gives "10.0,20.0,800.0,600.0,false", which the
        // constructor reads back.
        return x + "," + y + "," + width + "," + height + "," + maximized;
    }
}
