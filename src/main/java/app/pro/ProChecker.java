/*
 * hasAccess ignores its arguments and answers false for every type and id, while showUpgrade uses
 * only info, showing its title and message in a MessageDialog.
 */
package app.pro;

import app.core.common.MessageDialog;

/**
 * Upgrades are bought in a store that is not part of this program, and nothing here buys one,
 * so no upgrade is ever owned.
 */
public final class ProChecker {
    private ProChecker() {}

    public static boolean hasAccess(int type, int upgradeId) {
        return false;
    }

    public static void showUpgrade(int type, ProUpgradeInfo info, boolean modal, boolean closeOwner) {
        new MessageDialog(info.title, info.message).display();
    }
}
