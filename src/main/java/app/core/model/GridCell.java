/*
 * A fixed grid position with mutable text and an optional PageRequest. Text starts empty and the
 * request null; DeviceManager sends only cells with text and follows the request when the cell is
 * pressed.
 */
package app.core.model;

/**
 * One place of a page's grid, with its text and the page that it opens, if any.
 */
public final class GridCell {
    public final int x;
    public final int y;
    private String text = "";
    private PageRequest request = null;

    public GridCell(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public PageRequest getRequest() { return request; }
    public void setRequest(PageRequest request) { this.request = request; }
}
