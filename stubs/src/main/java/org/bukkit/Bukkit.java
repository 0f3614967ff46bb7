// Stand-in for the server API's static entry point: only the members the plug-in calls.
package org.bukkit;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public final class Bukkit {
    private static Server server;

    private Bukkit() {}

    public static void setServer(Server server) { Bukkit.server = server; }
    public static Player getPlayerExact(String name) { return server.getPlayerExact(name); }
    public static int broadcast(Component message) { return server.broadcast(message); }
    public static Inventory createInventory(InventoryHolder owner, int size, Component title) { return server.createInventory(owner, size, title); }
}
