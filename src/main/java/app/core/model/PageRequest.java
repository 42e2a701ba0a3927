/*
 * An immutable page name; DeviceManager looks it up when a cell holding it is pressed.
 */
package app.core.model;

/**
 * A cell's link to the page that it opens.
 */
public final class PageRequest {
    private final String page;

    public PageRequest(String page) {
        this.page = page;
    }

    public String getPage() {
        return page;
    }
}
