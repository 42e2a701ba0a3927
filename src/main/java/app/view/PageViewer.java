/*
 * Window that draws a PageManager page as a grid of 90 by 90 buttons, one per row and column.
 * Linked cells switch the same window to another page. showPage rebuilds the grid in place and
 * resizes the window, so moving from a 4 by 2 page to a 3 by 2 page shrinks it.
 */
package app.view;

import app.core.common.AppHelper;
import app.core.event.callback.CloseCallback;
import app.core.model.ControlState;
import app.core.model.GridCell;
import app.core.model.PageRequest;
import app.core.pages.PageManager;
import app.frames.Messages;
import app.shell.AppShell;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * Shows a page as the device would, as buttons; a cell that opens a page switches to it.
 */
public final class PageViewer extends Stage {
    private final Label title = new Label();
    private final GridPane grid = new GridPane();

    public PageViewer(String page) {
        setTitle(Messages.getString("PageViewer.title"));
        title.getStyleClass().add("SettingV2CategoryTitle");
        grid.setHgap(8);
        grid.setVgap(8);
        Button close = new Button(Messages.getString("Generic_close"));
        // The button and the window's own close request share one sequence, so the shell refreshes
        // however the window closes.
        close.setOnAction(e -> new CloseAction(this).call());
        setOnCloseRequest(e -> new CloseAction(this).call());
        VBox root = new VBox(12, title, grid, close);
        root.setPadding(new Insets(16));
        root.getStyleClass().add("dialogPane");
        setScene(new Scene(root));
        AppHelper.initFonts(this);
        showPage(page);
    }

    void showPage(String name) {
        ControlState page = PageManager.getInstance().getControlState(name);
        title.setText(page.getName());
        // showPage is reused for page switches, and without this the old buttons would stay in the
        // grid.
        grid.getChildren().clear();
        for (int y = 0; y < page.getRows(); y++) {
            for (int x = 0; x < page.getColumns(); x++) {
                GridCell cell = page.getCell(x, y);
                // An empty cell still gets a blank button so the grid keeps its shape. Only a cell
                // with a request gets an action.
                Button button = new Button(cell == null ? "" : cell.getText());
                button.getStyleClass().add("gridCell");
                button.setPrefSize(90, 90);
                if (cell != null && cell.getRequest() != null) {
                    button.setOnAction(new ShowPageAction(this, cell.getRequest()));
                }
                grid.add(button, x, y);
            }
        }
        // Needed because a switch can change the row or column count.
        sizeToScene();
    }

    void onClose() {
        close();
    }

    /**
     * A new one is made for each close path. It closes the stage and then asks AppShell to
     * refresh.
     */
    private static final class CloseAction implements CloseCallback {
        private PageViewer owner;

        CloseAction(final PageViewer owner) {
            this.owner = owner;
        }

        @Override
        public final void call() {
            // Close handling runs first so the shell refresh sees its result.
            owner.onClose();
            AppShell.refresh();
        }
    }

    /**
     * One handler per linked cell. Firing it replaces the whole grid, including the button that
     * fired it.
     */
    private static final class ShowPageAction implements EventHandler<ActionEvent> {
        private PageViewer owner;
        private final PageRequest request;

        ShowPageAction(final PageViewer owner, final PageRequest request) {
            this.owner = owner;
            this.request = request;
        }

        @Override
        public final void handle(final ActionEvent event) {
            // The request is fixed at construction, but its page is read only when the action fires.
            owner.showPage(this.request.getPage());
        }
    }
}
