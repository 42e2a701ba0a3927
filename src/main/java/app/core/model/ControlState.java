/*
 * A page model: a fixed name and grid size with a mutable list of cells. getCells returns the live
 * list, which is how cells are added, and getCell scans it in order.
 */
package app.core.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One page: its name, grid size and cells.
 */
public final class ControlState {
    private final String name;
    private final int columns;
    private final int rows;
    private final List<GridCell> cells = new ArrayList<>();

    public ControlState(String name, int columns, int rows) {
        this.name = name;
        this.columns = columns;
        this.rows = rows;
    }

    public String getName() { return name; }
    public int getColumns() { return columns; }
    public int getRows() { return rows; }
    public List<GridCell> getCells() { return cells; }

    /**
     * The cell at that place, or null when the page has none there.
     */
    public GridCell getCell(int x, int y) {
        for (GridCell cell : cells) {
            // Returns the first match, so when two cells share a position the earlier one wins.
            if (cell.x == x && cell.y == y) return cell;
        }
        return null;
    }
}
