/*
 * List tab of the names of the plain files in the flows folder, sorted.
 */
package app.tabs.flows;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.core.files.AppPaths;
import app.frames.Messages;
import app.tabs.ListTab;

/**
 * Lists the files of the flows folder.
 */
public final class FlowTemplatesPanel extends ListTab {
    public FlowTemplatesPanel() {
        super(Messages.getString("FlowTemplates.label_none"));
    }

    @Override
    protected List<String> items() {
        List<String> items = new ArrayList<>();
        // Only files are taken, not subfolders; listFiles gives null when the folder is missing,
        // which leaves the list empty.
        File[] files = new File(AppPaths.getSubDir("flows")).listFiles(File::isFile);
        if (files != null) {
            for (File file : files) items.add(file.getName());
        }
        // Natural String order is case-sensitive, so B.json comes before a.json.
        items.sort(null);
        return items;
    }
}
