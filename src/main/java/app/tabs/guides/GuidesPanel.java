/*
 * List tab of guide titles, read once when the class loads; a click on a cell opens the address
 * stored for that title.
 */
package app.tabs.guides;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.core.logging.AppLog;
import app.frames.Messages;
import app.tabs.ListTab;
import app.util.AppUtils;

import javafx.scene.control.ListCell;

/**
 * Lists the shipped guides (guides.txt: a title and its address per line, split by a tab); a
 * click opens the guide's address.
 */
public final class GuidesPanel extends ListTab {
    /**
     * LinkedHashMap keeps the file's line order; a repeated title keeps its first position but
     * takes the later address.
     */
    private static final Map<String, String> guides = new LinkedHashMap<>();

    static {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(GuidesPanel.class.getResourceAsStream("/guides.txt"), StandardCharsets.UTF_8))) {
            // Lines without exactly one tab are skipped, for example a blank line or a line with a
            // third field.
            in.lines().map(line -> line.split("\t")).filter(p -> p.length == 2).forEach(p -> guides.put(p[0], p[1]));
        } catch (IOException e) {
            AppLog.getInstance().error("Guides", "Could not read the guides: " + e.getMessage());
        }
    }

    public GuidesPanel() {
        super(Messages.getString("Guides.label_none"));
        // Custom cells are needed to attach the click handler; binding the text to the item keeps
        // the shown title equal to the item.
        list.setCellFactory(view -> {
            ListCell<String> cell = new ListCell<>();
            cell.textProperty().bind(cell.itemProperty());
            cell.setOnMouseClicked(e -> {
                // Empty cells below the last title are skipped, so clicks there open nothing.
                if (!cell.isEmpty()) AppUtils.openUrl(guides.get(cell.getItem()));
            });
            return cell;
        });
    }

    @Override
    protected List<String> items() {
        // A copy of the titles in file order; the shown code never changes the static map after
        // loading.
        return new ArrayList<>(guides.keySet());
    }
}
