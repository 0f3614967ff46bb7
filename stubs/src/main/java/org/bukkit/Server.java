// Stand-in for the server API's Server: only the members the plug-in and Bukkit call.
package org.bukkit;

import net.kyori.adventure.text.Component;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    BukkitScheduler getScheduler();
    PluginManager getPluginManager();
    ServicesManager getServicesManager();
    Player getPlayerExact(String name);
    int broadcast(Component message);
    Inventory createInventory(InventoryHolder owner, int size, Component title);
    PluginCommand getPluginCommand(String name);
}
