package app.view;

import app.core.model.PageRequest;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class PageViewer$2 implements EventHandler<ActionEvent> {
    private PageViewer owner;
    private final PageRequest request;

    PageViewer$2(final PageViewer owner, final PageRequest request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public final void handle(final ActionEvent event) {
        // The request is fixed at construction, but its page is read only when the action fires.
        owner.showPage(this.request.getPage());
    }
}
