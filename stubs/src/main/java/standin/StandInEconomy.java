// Stand-in for the economy plug-in behind Vault's Economy: balances per player, kept in memory.
package standin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.milkbowl.vault.economy.Economy;
import org.bukkit.OfflinePlayer;

public class StandInEconomy implements Economy {
    private final Map<UUID, Double> balances = new ConcurrentHashMap<>();

    public void setBalance(OfflinePlayer player, double amount) { balances.put(player.getUniqueId(), amount); }

    @Override public double getBalance(OfflinePlayer player) { return balances.getOrDefault(player.getUniqueId(), 0.0); }
    @Override public boolean has(OfflinePlayer player, double amount) { return getBalance(player) >= amount; }
    @Override public void depositPlayer(OfflinePlayer player, double amount) { balances.merge(player.getUniqueId(), amount, Double::sum); }

    /** Refuses to overdraw, as an economy plug-in does. */
    @Override
    public void withdrawPlayer(OfflinePlayer player, double amount) {
        if (has(player, amount)) balances.merge(player.getUniqueId(), -amount, Double::sum);
    }
}
