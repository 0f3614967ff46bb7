package com.obderen.gui;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.InventoryHolder;

/**
 * Handles clicks in the bounty and stats menus: nothing can be taken out, and the buttons turn
 * pages, switch the sort order and move between the two menus.
 */
public class GuiListener implements Listener {

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        InventoryHolder holder = event.getInventory().getHolder();
        int slot = event.getRawSlot();

        if (holder instanceof BountyGui gui) {
            event.setCancelled(true);
            // The arrows only work where BountyGui drew them.
            if (slot == BountyGui.SLOT_PREV_PAGE && gui.getPage() > 0) {
                new BountyGui(gui.getPlugin(), gui.getViewer(), gui.getPage() - 1, gui.getSortMode());
            } else if (slot == BountyGui.SLOT_NEXT_PAGE && gui.getPage() < gui.getTotalPages() - 1) {
                new BountyGui(gui.getPlugin(), gui.getViewer(), gui.getPage() + 1, gui.getSortMode());
            } else if (slot == BountyGui.SLOT_SORT) {
                new BountyGui(gui.getPlugin(), gui.getViewer(), 0, gui.getSortMode().toggle());
            } else if (slot == BountyGui.SLOT_STATS) {
                new StatsGui(gui.getPlugin(), gui.getViewer());
            }
        } else if (holder instanceof StatsGui gui) {
            event.setCancelled(true);
            if (slot == StatsGui.SLOT_BACK) new BountyGui(gui.getPlugin(), gui.getViewer(), 0);
        }
    }
}
