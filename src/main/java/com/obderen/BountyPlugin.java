package com.obderen;

import com.obderen.commands.BountyCommand;
import com.obderen.gui.GuiListener;
import com.obderen.listeners.DeathListener;
import com.obderen.managers.MySqlStorage;
import com.obderen.managers.StorageProvider;
import com.obderen.managers.YamlStorage;
import com.obderen.utils.MessageUtil;

import java.util.List;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plug-in entry point: hooks the economy through Vault, picks the storage, and wires the listeners
 * and the /bounty command.
 */
public class BountyPlugin extends JavaPlugin {

    private Economy economy;
    private StorageProvider storage;
    private MessageUtil messageUtil;

    @Override
    public void onEnable() {
        saveDefaultConfig();

        economy = getServer().getServicesManager().load(Economy.class);
        if (economy == null) {
            getLogger().severe("No economy provider found through Vault! Disabling.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        messageUtil = new MessageUtil(this);

        storage = getConfig().getString("storage.type", "yaml").equalsIgnoreCase("mysql")
                ? new MySqlStorage(this)
                : new YamlStorage(this);
        storage.load();

        getServer().getPluginManager().registerEvents(new DeathListener(this), this);
        getServer().getPluginManager().registerEvents(new GuiListener(), this);
        getCommand("bounty").setExecutor(new BountyCommand(this));
    }

    @Override
    public void onDisable() {
        // Null when enabling stopped before the storage was chosen.
        if (storage != null) storage.shutdown();
    }

    public StorageProvider getStorage() { return storage; }
    public MessageUtil getMessageUtil() { return messageUtil; }
    public Economy getEconomy() { return economy; }

    /**
     * How many of the ascending amounts in wanted-levels the given bounty reaches.
     */
    public int getWantedLevel(double amount) {
        int level = 0;
        for (int threshold : getConfig().getIntegerList("wanted-levels")) {
            if (amount < threshold) break;
            level++;
        }
        return level;
    }

    /**
     * The bonus on a bounty for a hunter on the given streak: bonus-per-kill percent per streak kill,
     * at most max-bonus percent, and nothing when streaks are off.
     */
    public double calculateStreakBonus(double base, int streak) {
        if (!getConfig().getBoolean("streaks.enabled", true)) return 0;
        double percent = Math.min(streak * getConfig().getDouble("streaks.bonus-per-kill", 5),
                getConfig().getDouble("streaks.max-bonus", 50));
        return base * percent / 100;
    }

    public List<Integer> getStreakMilestones() {
        return getConfig().getIntegerList("streaks.milestones");
    }
}
