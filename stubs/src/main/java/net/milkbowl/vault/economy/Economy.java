// Stand-in for Vault's Economy: only the members the plug-in calls.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

public interface Economy {
    boolean has(OfflinePlayer player, double amount);
    double getBalance(OfflinePlayer player);
    void withdrawPlayer(OfflinePlayer player, double amount);
    void depositPlayer(OfflinePlayer player, double amount);
}
