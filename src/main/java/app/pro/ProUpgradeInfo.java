/*
 * The title is fixed at construction; the message starts empty and callers may set it.
 */
package app.pro;

public final class ProUpgradeInfo {
    public final String title;
    public String message = "";

    public ProUpgradeInfo(String title) {
        this.title = title;
    }
}
