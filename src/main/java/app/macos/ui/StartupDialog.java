/*
 * Builds a message dialog whose title and text both come from the message bundle.
 */
package app.macos.ui;

import app.core.common.MessageDialog;
import app.frames.Messages;

/**
 * The hint shown at each start on a Mac.
 */
public final class StartupDialog extends MessageDialog {
    public StartupDialog() {
        super(Messages.getString("StartupDialog.title"), Messages.getString("StartupDialog.message"));
    }
}
