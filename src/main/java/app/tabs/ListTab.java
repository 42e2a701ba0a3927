/*
 * Base for the list tabs: subclasses supply items(), and refresh replaces the whole list content
 * with it, once in the constructor and again on each refresh call.
 */
package app.tabs;

import java.util.List;

import app.core.theme.ThemeManager;
import app.mainwindow.BaseTab;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

/**
 * A tab that lists lines of text, read again on each refresh.
 */
public abstract class ListTab extends BaseTab {
    protected final ListView<String> list = new ListView<>();

    protected ListTab(String emptyText) {
        getStyleClass().add("generalTabBackground");
        setStyle(ThemeManager.getInstance().getStyle());
        setPadding(new Insets(20));
        list.setPlaceholder(new Label(emptyText));
        list.getStyleClass().add("SettingsListview");
        VBox.setVgrow(list, Priority.ALWAYS);
        getChildren().add(list);
        // This runs from the constructor, so items() is called before the subclass constructor
        // body runs and before its instance fields are set.
        refresh();
    }

    protected abstract List<String> items();

    @Override
    public void refresh() {
        // setAll replaces instead of appending, so no line is listed twice after repeated
        // refreshes.
        list.getItems().setAll(items());
    }
}
