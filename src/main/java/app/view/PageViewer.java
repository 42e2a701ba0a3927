package app.view;

import app.core.common.AppHelper;
import app.core.model.ControlState;
import app.core.model.GridCell;
import app.core.pages.PageManager;
import app.frames.Messages;

import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * Shows a page as the device would, as buttons; a cell that opens a page switches to it. Declares
 * no anonymous classes: PageViewer$1 and PageViewer$2 are its own files.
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
        close.setOnAction(e -> new PageViewer$1(this).call());
        setOnCloseRequest(e -> new PageViewer$1(this).call());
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
        grid.getChildren().clear();
        for (int y = 0; y < page.getRows(); y++) {
            for (int x = 0; x < page.getColumns(); x++) {
                GridCell cell = page.getCell(x, y);
                Button button = new Button(cell == null ? "" : cell.getText());
                button.getStyleClass().add("gridCell");
                button.setPrefSize(90, 90);
                if (cell != null && cell.getRequest() != null) {
                    button.setOnAction(new PageViewer$2(this, cell.getRequest()));
                }
                grid.add(button, x, y);
            }
        }
        sizeToScene();
    }

    void onClose() {
        close();
    }
}
