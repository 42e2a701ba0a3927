/*
 * Holds one shared list of steps and walks an overlay through it. Each step replaces the overlay's
 * contents with a card, and the card's button shows the next index. show reads the list again on
 * every click, so clearing it during a run ends the tutorial at the next click. Past the last
 * index the overlay is emptied and removed from its parent, which must be a Pane.
 */
package app.tutorial.steps;

import java.util.ArrayList;
import java.util.List;

import app.frames.Messages;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * Shows the steps one at a time on the dimmed overlay, each with a Next button, and takes the
 * overlay away after the last one.
 */
public final class TutorialManager {
    private static final TutorialManager instance = new TutorialManager();
    private final List<TutorialStep> steps = new ArrayList<>();

    public static TutorialManager getInstance() {
        return instance;
    }

    public void clearSteps() {
        steps.clear();
    }

    public void addStep(TutorialStep step) {
        steps.add(step);
    }

    public void start(StackPane overlay) {
        show(overlay, 0);
    }

    private void show(StackPane overlay, int index) {
        overlay.getChildren().clear();
        // With no steps, start removes the overlay straight away.
        if (index >= steps.size()) {
            ((Pane) overlay.getParent()).getChildren().remove(overlay);
            return;
        }
        TutorialStep step = steps.get(index);
        Label title = new Label(step.getTitle());
        title.getStyleClass().add("SettingV2CategoryTitle");
        Label body = new Label(step.getBody());
        body.setWrapText(true);
        body.getStyleClass().add("whiteLabel");
        // With three steps, index 2 gets the done label.
        Button next = new Button(Messages.getString(index == steps.size() - 1 ? "Tutorial.button_done" : "Tutorial.button_next"));
        next.setOnAction(e -> show(overlay, index + 1));
        VBox box = new VBox(10, title, body, next);
        box.getStyleClass().add("tutorialStep");
        box.setPadding(new Insets(16));
        // Capping the width at 320 and the height at its preferred size keeps the StackPane from
        // stretching the card.
        box.setMaxSize(320, javafx.scene.layout.Region.USE_PREF_SIZE);
        // The card is centred only when both coordinates are negative. Otherwise its top-left
        // corner is shifted from the overlay's corner by the position.
        if (step.getPosition().getX() < 0 && step.getPosition().getY() < 0) {
            StackPane.setAlignment(box, Pos.CENTER);
        } else {
            StackPane.setAlignment(box, Pos.TOP_LEFT);
            box.setTranslateX(step.getPosition().getX());
            box.setTranslateY(step.getPosition().getY());
        }
        overlay.getChildren().add(box);
    }
}
