/*
 * An immutable event built from a LINK line: a numeric type, a value and a cell position, which is
 * (-1, -1) when the line had no coordinates.
 */
package app.core.model;

public final class DeepLinkEvent {
    private final int type;
    private final String value;
    private final GridCell position;

    public DeepLinkEvent(int type, String value, GridCell position) {
        this.type = type;
        this.value = value;
        this.position = position;
    }

    public int getType() { return type; }
    public String getValue() { return value; }
    public GridCell getPosition() { return position; }
}
