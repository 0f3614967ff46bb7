// Stand-in for the server API's Inventory.
package org.bukkit.inventory;

public interface Inventory {
    int getSize();
    ItemStack getItem(int index);
    void setItem(int index, ItemStack item);
    InventoryHolder getHolder();
}
