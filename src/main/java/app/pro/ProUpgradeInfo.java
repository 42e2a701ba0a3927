package app.pro;

public final class ProUpgradeInfo {
    public final int id;
    public final String title;
    public String message = "";

    public ProUpgradeInfo(int id, String title) {
        this.id = id;
        this.title = title;
    }
}
