/*
 * An immutable event holding only the page name; DeviceManager passes the position separately to
 * forwardGridEvent.
 */
package app.core.model;

/**
 * A press by a device on a cell of that page.
 */
public final class GridEvent {
    private final String pageName;

    public GridEvent(String pageName) {
        this.pageName = pageName;
    }

    public String getPageName() {
        return pageName;
    }
}
