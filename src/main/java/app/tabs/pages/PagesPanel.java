/*
 * Edits the grid of the current page. draw rebuilds one button per cell from PageManager, sized to
 * the window width, and each button opens a dialog that saves text and a linked page through
 * PageManager.setCell and then redraws. search and refresh(true) change or reload the pages and
 * then ask the attached LegacyPagesSidebar to rebuild its list. handleGridEvent marks a pressed
 * cell's button while its page is shown.
 */
package app.tabs.pages;

import app.core.common.AppHelper;
import app.core.model.ControlState;
import app.core.model.GridCell;
import app.core.model.GridEvent;
import app.core.pages.PageManager;
import app.core.theme.ThemeManager;
import app.frames.Messages;
import app.mainwindow.BaseTab;
import app.mainwindow.MainStage;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

/**
 * Draws the current page's grid, sized to the window's width; a click on a cell opens its
 * settings.
 */
public final class PagesPanel extends BaseTab {
    private final MainStage stage;
    /**
     * Attached later through setSidebar; every use checks it for null, so the panel works without
     * a sidebar.
     */
    private LegacyPagesSidebar sidebar = null;
    private final Label title = new Label();
    private final GridPane grid = new GridPane();

    public PagesPanel(MainStage stage) {
        this.stage = stage;
        getStyleClass().add("generalTabBackground");
        setStyle(ThemeManager.getInstance().getStyle());
        setPadding(new Insets(20));
        setSpacing(12);
        title.getStyleClass().add("SettingV2CategoryTitle");
        grid.setHgap(10);
        grid.setVgap(10);
        getChildren().addAll(title, grid);
        // Draws once in the constructor, so PageManager must already have a current page.
        draw();
    }

    public void setSidebar(LegacyPagesSidebar sidebar) {
        this.sidebar = sidebar;
    }

    /**
     * Shows the page of that name, ignoring case, if there is one.
     */
    public void search(String query) {
        // Null when no page matches, and then the current page and the grid stay unchanged.
        ControlState page = PageManager.getInstance().find(query);
        if (page != null) {
            PageManager.getInstance().setCurrent(page.getName());
            draw();
            // Rebuilt so that the selected button follows the new current page.
            if (sidebar != null) sidebar.showPages();
        }
    }

    @Override
    public void refresh() {
        // A plain refresh redraws from the pages already held, without reloading them.
        refresh(false);
    }

    /**
     * Redraws the grid; forced re-reads the pages first.
     */
    public void refresh(boolean forced) {
        if (forced) {
            // Reloads before redrawing, so the grid shows what was re-read; the sidebar is rebuilt
            // because its page list may have changed.
            PageManager.getInstance().reload();
            if (sidebar != null) sidebar.showPages();
        }
        draw();
    }

    private void draw() {
        ControlState page = PageManager.getInstance().getControlState(PageManager.getInstance().getCurrent());
        title.setText(page.getName());
        // All cell buttons are removed, so the pressed marks set by handleGridEvent disappear on
        // every redraw.
        grid.getChildren().clear();
        // getWidth is NaN before the stage is shown, so MainStage.windowWidth is used then.
        double width = Double.isNaN(stage.getWidth()) ? MainStage.windowWidth : stage.getWidth();
        // the sidebar and the paddings take about 360 px of the window's width
        double size = Math.max(50, Math.min(200, (width - 360) / page.getColumns() - grid.getHgap()));
        // With a width of 1280 and 5 columns, the size computed above is (1280 - 360) / 5 - 10 =
        // 174 px, and 8 columns give 105; the result is held between 50 and 200.
        for (int y = 0; y < page.getRows(); y++) {
            for (int x = 0; x < page.getColumns(); x++) {
                GridCell cell = page.getCell(x, y);
                // Empty places still get a blank button, so every position can be clicked to fill
                // it.
                Button button = new Button(cell == null ? "" : cell.getText());
                button.getStyleClass().add("gridCell");
                button.setPrefSize(size, size);
                // Copies of the loop counters, because the lambda needs effectively final values.
                int cx = x, cy = y;
                button.setOnAction(e -> openControlSettings(cx, cy));
                // Column x and row y are the indexes that cellButton matches on to find the button
                // again.
                grid.add(button, x, y);
            }
        }
    }

    private Button cellButton(int x, int y) {
        for (Node node : grid.getChildren()) {
            // A linear search over all children; the first node at that column and row is
            // returned.
            if (GridPane.getColumnIndex(node) == x && GridPane.getRowIndex(node) == y) return (Button) node;
        }
        return null;
    }

    /**
     * Opens a dialog to edit the text of the cell at that place and the page that it opens.
     */
    public void openControlSettings(int x, int y) {
        // Save fetches the page again by the name captured here, so it writes to this page even if
        // another page is shown by then.
        ControlState page = PageManager.getInstance().getControlState(PageManager.getInstance().getCurrent());
        // Places outside the current grid, such as x = 5 on a 5-column page, open nothing.
        if (x < 0 || y < 0 || x >= page.getColumns() || y >= page.getRows()) return;
        GridCell cell = page.getCell(x, y);
        TextField text = new TextField(cell == null ? "" : cell.getText());
        ComboBox<String> link = new ComboBox<>();
        // The empty first entry means no linked page; it is preselected when the cell is new or
        // has no request.
        link.getItems().add("");
        PageManager.getInstance().getPages().forEach(p -> link.getItems().add(p.getName()));
        link.setValue(cell == null || cell.getRequest() == null ? "" : cell.getRequest().getPage());
        Stage dialog = new Stage();
        dialog.setTitle(Messages.getString("ControlSettings.title", x + "", y + ""));
        dialog.initOwner(stage);
        // The main window takes no input until the dialog closes, but show below does not block
        // this method.
        dialog.initModality(Modality.WINDOW_MODAL);
        Button save = new Button(Messages.getString("Generic_save"));
        // As the default button, it makes Enter in the text field save.
        save.setDefaultButton(true);
        save.setOnAction(e -> {
            PageManager.getInstance().setCell(PageManager.getInstance().getControlState(page.getName()), x, y, text.getText(), link.getValue());
            dialog.close();
            // Redraws the current page, which recreates every button after the save.
            draw();
        });
        Button cancel = new Button(Messages.getString("Generic_cancel"));
        cancel.setOnAction(e -> dialog.close());
        VBox box = new VBox(8, label("ControlSettings.label_text"), text, label("ControlSettings.label_page"), link, new HBox(8, save, cancel));
        box.setPadding(new Insets(16));
        box.getStyleClass().add("dialogPane");
        dialog.setScene(new Scene(box, 320, 220));
        AppHelper.initFonts(dialog);
        dialog.show();
    }

    private static Label label(String key) {
        Label label = new Label(Messages.getString(key));
        label.getStyleClass().add("whiteLabel");
        return label;
    }

    /**
     * Shows a device's press on the cell at that place when its page is the one shown.
     */
    public void handleGridEvent(int x, int y, GridEvent event) {
        Button button = cellButton(x, y);
        // Presses on a page that is not shown are ignored, as are places with no button.
        if (button != null && event.getPageName().equals(PageManager.getInstance().getCurrent())) {
            // The class is added on each press and goes away only when draw rebuilds the buttons.
            button.getStyleClass().add("gridCellPressed");
        }
    }
}
