/*
 * A single-method interface, so a lambda or method reference can implement it.
 */
package app.core.event.callback;

/**
 * Runs when a window closes.
 */
public interface CloseCallback {
    void call();
}
