/*
 * Plain holder for one tutorial step. Title and body start empty so labels never receive null, and
 * the position starts at (-1, -1), which TutorialManager centres.
 */
package app.tutorial.steps;

import javafx.geometry.Point2D;

/**
 * One step of the tutorial: its text and where it appears; (-1, -1) centres it.
 */
public final class TutorialStep {
    private String title = "";
    private String body = "";
    /**
     * A position with only one negative coordinate is not centred; the card is placed at that
     * negative offset.
     */
    private Point2D position = new Point2D(-1, -1);
    private int targetScreen = 0;
    private int targetElement = 0;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getBody() { return body; }
    public void setBody(String body) { this.body = body; }
    public Point2D getPosition() { return position; }
    public void setPosition(Point2D position) { this.position = position; }
    public void setTargetScreen(int targetScreen) { this.targetScreen = targetScreen; }
    public void setTargetElement(int targetElement) { this.targetElement = targetElement; }
}
