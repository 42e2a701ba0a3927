package app.view;

import app.core.event.callback.CloseCallback;
import app.shell.AppShell;

final class PageViewer$1 implements CloseCallback {
    private PageViewer owner;

    PageViewer$1(final PageViewer owner) {
        this.owner = owner;
    }

    @Override
    public final void call() {
        // Close handling runs first so the shell refresh sees its result.
        owner.onClose();
        AppShell.refresh();
    }
}
