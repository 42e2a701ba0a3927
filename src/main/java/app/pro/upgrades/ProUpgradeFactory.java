/*
 * Reads the title under ProUpgrade.title_<id>, so 802 reads ProUpgrade.title_802; the message
 * stays empty.
 */
package app.pro.upgrades;

import app.frames.Messages;
import app.pro.ProUpgradeInfo;

public final class ProUpgradeFactory {
    private ProUpgradeFactory() {}

    /**
     * 801: multiple pages, 802: grid size.
     */
    public static ProUpgradeInfo create(int id) {
        return new ProUpgradeInfo(Messages.getString("ProUpgrade.title_" + id));
    }
}
