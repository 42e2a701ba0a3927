/*
 * Builds the settings tab as two columns: a left ListView of SettingsItem rows and a right detail
 * box that the chosen category fills. populateList fills the list once, from CategoryRegistry and
 * PluginManager, with title rows between the group sections. A custom cell factory draws title
 * rows as plain labels and category rows as an icon tile plus wrapped text, with a bottom
 * separator only between two consecutive category rows. A mouse-press filter maps a single click
 * to the enclosing cell and calls showCategory, which clears detailBox and lets the item fill it.
 */
package app.settings.ui;

import app.core.theme.ThemeManager;
import app.frames.Messages;
import app.plugins.Plugin;
import app.plugins.PluginManager;
import app.util.LayoutUtils;
import app.mainwindow.BaseTab;
import app.settings.ui.category.PluginCategory;
import app.settings.ui.category.SettingsItem;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/** Settings Panel ******************************************************************************************************************/

public final class SettingsPanel extends BaseTab {
    /**
     * Shared by every panel and read again on each cell update: the list pane is sized to 300, the
     * shadow box to 300 - 16 = 284, and category labels get a max width of 300 - 16 - 80 - 22 =
     * 182px.
     */
    static int panelWidth = 300;

    private BorderPane borderPane = new BorderPane();
    private VBox detailBox = new VBox();
    /**
     * Holds title rows and category rows in display order; the cell factory also reads it to look
     * at the row after the one being drawn.
     */
    ListView<SettingsItem> categoryList = new ListView<SettingsItem>();

    public SettingsPanel() {
        prefHeight(Double.MAX_VALUE);
        getStyleClass().add("generalTabBackground");
        setStyle(ThemeManager.getInstance().getStyle());

        borderPane.setStyle("-fx-background-color: transparent;");
        borderPane.prefHeight(Double.MAX_VALUE);
        getChildren().add(borderPane);
        VBox.setVgrow(borderPane, Priority.ALWAYS);

        VBox listBox = new VBox(0);
        listBox.setStyle("-fx-background-color: transparent;");
        listBox.setPadding(new Insets(16.0, 0.0, 16.0, 20.0));
        listBox.prefHeight(Double.MAX_VALUE);

        StackPane listPane = new StackPane();
        listPane.getChildren().add(categoryList);
        listPane.setStyle("-fx-background-radius: 0 0 0 20; -fx-background-color: transparent;");
        VBox.setVgrow(listPane, Priority.ALWAYS);
        LayoutUtils.setSize(listPane, panelWidth);

        populateList();
        categoryList.getStyleClass().add("SettingsListview");
        categoryList.setStyle(ThemeManager.getInstance().getStyle());
        categoryList.setCellFactory(v -> new ListCell<SettingsItem>(){
            @Override
            protected void updateItem(SettingsItem item, boolean empty){
                super.updateItem(item, empty);
                // Cells are reused for different rows, so any border or background left from the
                // previous item is cleared before the new one is styled.
                setStyle("");
                // Empty slots below the last row and null items show no graphic.
                if (empty || item == null) {
                    setGraphic(null);
                } else if (item.getType() == SettingsItem.TYPE_TITLE) {
                    Label title = new Label(item.getTitle());
                    title.setStyle("-fx-font-family: 'Poppins';-fx-font-size: 14px;-fx-text-fill: #969696;");
                    title.setPadding(new Insets(24.0, 0.0, 8.0, 20.0));
                    setGraphic(title);
                    setStyle("-fx-background-color: transparent;");
                } else if (item.getType() == SettingsItem.TYPE_ITEM) {
                    HBox cell = new HBox();
                    StackPane textPane = new StackPane();
                    Label label = new Label(item.getTitle());
                    // The max width makes long titles wrap inside the list column instead of
                    // widening it; with panelWidth 300 it is 182px.
                    label.setStyle("-fx-font-family: 'Poppins';-fx-font-size: 14px;-fx-text-fill: #969696;" +
                            "-fx-max-width: " + (panelWidth - 16 - 80 - 22) + "px;");
                    StackPane.setMargin(label, new Insets(0.0, 0.0, 0.0, 20.0));
                    label.setWrapText(true);
                    textPane.getChildren().add(label);

                    StackPane iconPane = new StackPane();
                    // The item's color string is placed directly into CSS, so it must be a value
                    // JavaFX CSS accepts, such as the default #4682d4.
                    iconPane.setStyle("-fx-background-color: " + item.getColor() + ";-fx-background-radius: 12px;");
                    LayoutUtils.setSize(iconPane, 38.0, 38.0);
                    ImageView icon = new ImageView(item.getIcon());
                    iconPane.getChildren().add(icon);
                    HBox.setMargin(iconPane, new Insets(10.0, 0.0, 10.0, 20.0));

                    cell.getChildren().addAll(iconPane, textPane);
                    setGraphic(cell);
                    // A separator line is drawn only between two consecutive category items
                    SettingsItem nextItem = null;
                    // The bounds check keeps the last row from reading past the end of the list,
                    // so the last row never gets a separator.
                    if (getIndex() + 1 < categoryList.getItems().size()) {
                        nextItem = categoryList.getItems().get(getIndex() + 1);
                    }
                    // For rows title, A, B, title, C: A gets the bottom border, B does not because
                    // a title follows it, and C does not because it is last.
                    if (nextItem != null && nextItem.getType() == SettingsItem.TYPE_ITEM) {
                        setStyle("-fx-background-color: transparent;-fx-border-style: none, none, solid, none;" +
                                "-fx-border-width: 0px 0px 1px 0px;" +
                                "-fx-border-color: transparent transparent #404040 transparent;");
                    } else {
                        setStyle("-fx-background-color: transparent;");
                    }
                }
            }
        });

        // A filter rather than a handler, so it runs before the ListView and its cells see the
        // press.
        categoryList.addEventFilter(MouseEvent.MOUSE_PRESSED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                // Only a press with click count 1 opens a category; the second press of a
                // double-click is ignored here but still consumed below.
                if (mouseEvent.getClickCount() == 1) {
                    Node n = mouseEvent.getPickResult().getIntersectedNode();
                    // The picked node is usually a label, icon or box inside the cell, so the loop
                    // walks up the parents until it reaches a ListCell or the top; a press outside
                    // any cell leaves n null.
                    while (!(n instanceof ListCell) && n != null) {
                        n = n.getParent();
                    }
                    ListCell cell = (ListCell)n;
                    if (cell != null) {
                        SettingsItem item = (SettingsItem) cell.getItem();
                        // Title rows and empty cells are ignored, so only category rows switch the
                        // detail pane.
                        if (item != null && item.getType() == SettingsItem.TYPE_ITEM) {
                            showCategory(item);
                        }
                    }
                }
                // Every press is consumed, so the list's own press handling, such as row
                // selection, does not run.
                mouseEvent.consume();
            }
        });

        HBox shadowBox = new HBox();
        LayoutUtils.setSize(shadowBox, panelWidth - 16, 70.0);
        StackPane.setAlignment(shadowBox, Pos.BOTTOM_LEFT);
        shadowBox.setStyle("-fx-background-color: linear-gradient(from 0px 70px to 0px 5px, #313131, transparent);" +
                "-fx-background-radius: 0 0 0 20;");
        // Mouse-transparent so that presses on the bottom 70px of the list pass through the
        // gradient to the cells beneath.
        shadowBox.setMouseTransparent(true);
        listPane.getChildren().add(shadowBox);
        listBox.getChildren().add(listPane);
        borderPane.setLeft(listBox);

        VBox contentBox = new VBox(0);
        contentBox.setStyle("-fx-background-color: transparent;");
        contentBox.setPadding(new Insets(16.0, 40.0, 16.0, 0.0));
        contentBox.prefHeight(Double.MAX_VALUE);
        contentBox.prefWidth(Double.MAX_VALUE);

        detailBox.getChildren().clear();
        detailBox.setStyle("-fx-background-radius: 0 20 20 0;-fx-background-color: #323232;");
        contentBox.getChildren().add(detailBox);
        VBox.setVgrow(detailBox, Priority.ALWAYS);
        borderPane.setCenter(contentBox);
    }

    /**
     * Appends rows in a fixed order: a title and the registry's GROUP_MAIN items; a title and
     * GROUP_PLUGIN items; a title, GROUP_PLUGIN_INTERNAL items and one PluginCategory per
     * non-hidden plugin; then a title and GROUP_INFORMATION items. The registry is scanned once
     * per group, so items keep their registry order within a group, and items of any other group
     * are not listed. Title rows use group -1 and an empty icon path. A second call would
     * duplicate every row.
     */
    private void populateList() {
        categoryList.getItems().add(new SettingsItem(SettingsItem.TYPE_TITLE, -1,
                Messages.getString("SettingsFrame.Screen_Title"), ""));
        for(SettingsItem item : CategoryRegistry.getInstance().categories) {
            if (item.getGroup() == SettingsItem.GROUP_MAIN) {
                categoryList.getItems().add(item);
            }
        }

        categoryList.getItems().add(new SettingsItem(SettingsItem.TYPE_TITLE, -1,
                Messages.getString("Settings.titles.services_and_application_settings"), ""));
        for(SettingsItem item : CategoryRegistry.getInstance().categories) {
            if (item.getGroup() == SettingsItem.GROUP_PLUGIN) {
                categoryList.getItems().add(item);
            }
        }

        categoryList.getItems().add(new SettingsItem(SettingsItem.TYPE_TITLE, -1,
                Messages.getString("Settings.option.plugin"), ""));
        for(SettingsItem item : CategoryRegistry.getInstance().categories) {
            if (item.getGroup() == SettingsItem.GROUP_PLUGIN_INTERNAL) {
                categoryList.getItems().add(item);
            }
        }

        // Plugins go after the registry's internal-plugin items, under the same title, in the
        // order PluginManager returns them.
        for(Plugin plugin : PluginManager.getInstance().getPlugins()) {
            if (plugin.isHidden()) continue;
            categoryList.getItems().add(new PluginCategory(plugin));
        }

        categoryList.getItems().add(new SettingsItem(SettingsItem.TYPE_TITLE, -1,
                Messages.getString("Settings.titles.misc_settings"), ""));
        for(SettingsItem item : CategoryRegistry.getInstance().categories) {
            if (item.getGroup() == SettingsItem.GROUP_INFORMATION) {
                categoryList.getItems().add(item);
            }
        }
    }

    /**
     * Clearing first matters because populate implementations only add children; without it the
     * new category would stack below the old one. Clicking the same category again rebuilds its
     * content.
     */
    protected final void showCategory(SettingsItem item) {
        detailBox.getChildren().clear();
        item.populate(detailBox);
    }

}
