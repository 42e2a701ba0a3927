/*
 * Below the title and the applied state, this pages sidebar adds one button per page and a Preview
 * button that opens a PageViewer on the current page. showPages rebuilds the page buttons, and
 * PagesPanel calls it again whenever the current page changes or the pages are reloaded.
 */
package app.tabs.pages;

import app.core.pages.PageManager;
import app.core.model.ControlState;
import app.frames.Messages;
import app.mainwindow.MainStage;
import app.tabs.TabSidebar;
import app.view.PageViewer;

import javafx.scene.control.Button;
import javafx.scene.layout.VBox;

/**
 * Lists the pages (a click shows that page), the applied state and the Preview button.
 */
public class LegacyPagesSidebar extends TabSidebar {
    private final VBox pageList = new VBox(4);

    public LegacyPagesSidebar() {
        super(Messages.getString("MainStage.title_pages"));
        showAppliedState();
        Button preview = new Button(Messages.getString("Sidebar.button_preview"));
        preview.setOnAction(e -> new PageViewer(PageManager.getInstance().getCurrent()).show());
        getChildren().addAll(pageList, preview);
        showPages();
    }

    public void showPages() {
        // Cleared first, so each call replaces the buttons; the current page's button gets
        // pageButtonSelected.
        pageList.getChildren().clear();
        String current = PageManager.getInstance().getCurrent();
        for (ControlState page : PageManager.getInstance().getPages()) {
            Button button = new Button(page.getName());
            button.getStyleClass().add(page.getName().equals(current) ? "pageButtonSelected" : "pageButton");
            button.setMaxWidth(Double.MAX_VALUE);
            // Goes through MainStage.applySearch with the page name, which needs
            // MainStage.instance to be set when the button is pressed.
            button.setOnAction(e -> MainStage.instance.applySearch(page.getName()));
            pageList.getChildren().add(button);
        }
    }
}
