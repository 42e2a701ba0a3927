/*
 * Loads the pages and their grid cells from a properties file when the single instance is created,
 * keeps them in memory and writes the whole set back after every cell change. reload builds
 * ControlState pages from the numbered keys, and save writes them in the same layout. setCell
 * changes one cell, saves, and then tells the device manager. After reload there is always at
 * least one page, so getControlState can fall back to the first page for an unknown or null name.
 */
package app.core.pages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import app.core.devices.connection.DeviceManager;
import app.core.files.AppPaths;
import app.core.logging.AppLog;
import app.core.model.ControlState;
import app.core.model.GridCell;
import app.core.model.PageRequest;

/**
 * The pages, kept in pages.properties of the profile dir (page.count, then per page i:
 * page.i.name, page.i.columns, page.i.rows, page.i.cell.x.y.text and page.i.cell.x.y.page).
 * The first start creates the page "Main" of 4 x 2.
 */
public final class PageManager {
    private static final PageManager instance = new PageManager();
    private final File file = new File(AppPaths.getProfileDir(), "pages.properties");
    private final List<ControlState> pages = new ArrayList<>();
    private String current = null;

    private PageManager() {
        reload();
    }

    public static PageManager getInstance() {
        return instance;
    }

    public synchronized void reload() {
        Properties props = new Properties();
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                props.load(in);
            } catch (IOException | IllegalArgumentException e) {
                AppLog.getInstance().error("Pages", "Could not read the pages: " + e.getMessage());
            }
        }
        pages.clear();
        // A missing count means zero pages. parseInt throws NumberFormatException, which is not
        // caught here, when a count, columns or rows value is absent or not a number.
        int count = Integer.parseInt(props.getProperty("page.count", "0"));
        for (int i = 0; i < count; i++) {
            String prefix = "page." + i + ".";
            ControlState page = new ControlState(props.getProperty(prefix + "name"),
                    Integer.parseInt(props.getProperty(prefix + "columns")), Integer.parseInt(props.getProperty(prefix + "rows")));
            // Only positions inside the grid are looked up, so keys for cells beyond it are
            // ignored. Example: page.0.cell.1.0.text=Mute with page.0.cell.1.0.page=Audio on a 4 x
            // 2 page gives cell (1,0) labelled Mute, which opens Audio.
            for (int x = 0; x < page.getColumns(); x++) {
                for (int y = 0; y < page.getRows(); y++) {
                    String text = props.getProperty(prefix + "cell." + x + "." + y + ".text");
                    String link = props.getProperty(prefix + "cell." + x + "." + y + ".page");
                    if (text != null || link != null) setCellValues(page, x, y, text, link);
                }
            }
            pages.add(page);
        }
        // A default page is added and saved so the list is never empty, which getControlState
        // relies on when it takes pages.get(0).
        if (pages.isEmpty()) {
            pages.add(new ControlState("Main", 4, 2));
            save();
        }
    }

    /**
     * Reuses the cell at (x, y) when the page has one, or else appends a new cell. A null text
     * becomes empty, and a null or empty link leaves the cell with no page request.
     */
    private static void setCellValues(ControlState page, int x, int y, String text, String link) {
        GridCell cell = page.getCell(x, y);
        if (cell == null) {
            cell = new GridCell(x, y);
            page.getCells().add(cell);
        }
        cell.setText(text == null ? "" : text);
        cell.setRequest(link == null || link.isEmpty() ? null : new PageRequest(link));
    }

    private void save() {
        Properties props = new Properties();
        props.setProperty("page.count", pages.size() + "");
        for (int i = 0; i < pages.size(); i++) {
            ControlState page = pages.get(i);
            String prefix = "page." + i + ".";
            props.setProperty(prefix + "name", page.getName());
            props.setProperty(prefix + "columns", page.getColumns() + "");
            props.setProperty(prefix + "rows", page.getRows() + "");
            for (GridCell cell : page.getCells()) {
                // The text key is always written, even when empty, but the page key only when
                // there is a request. On reload the absent key gives a null link and therefore no
                // request.
                props.setProperty(prefix + "cell." + cell.x + "." + cell.y + ".text", cell.getText());
                if (cell.getRequest() != null) {
                    props.setProperty(prefix + "cell." + cell.x + "." + cell.y + ".page", cell.getRequest().getPage());
                }
            }
        }
        // Creates the profile dir on the first save; every save rewrites the whole file.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            props.store(out, "Deck Panel pages");
        } catch (IOException e) {
            AppLog.getInstance().error("Pages", "Could not save the pages: " + e.getMessage());
        }
    }

    public synchronized List<ControlState> getPages() {
        return new ArrayList<>(pages);
    }

    public synchronized int getPageCount() {
        return pages.size();
    }

    /**
     * The page of that name, ignoring case, or null.
     */
    public synchronized ControlState find(String name) {
        for (ControlState page : pages) {
            if (page.getName().equalsIgnoreCase(name)) return page;
        }
        return null;
    }

    /**
     * The page of that name; an unknown name gives the first page.
     */
    public synchronized ControlState getControlState(String name) {
        ControlState page = find(name);
        return page != null ? page : pages.get(0);
    }

    /**
     * The name of the page shown on the Pages tab.
     */
    public synchronized String getCurrent() {
        // While current is still null or names a page that no longer exists, this returns the
        // first page's name.
        return getControlState(current).getName();
    }

    public synchronized void setCurrent(String name) {
        current = name;
    }

    /**
     * Stores a cell's text and the page that it opens (empty for none), and marks the devices'
     * copy as old.
     */
    public void setCell(ControlState page, int x, int y, String text, String link) {
        synchronized (this) {
            setCellValues(page, x, y, text, link);
            save();
        }
        // Called after the lock is released, so the device manager runs without the page lock
        // held.
        DeviceManager.getInstance().markChanged();
    }
}
