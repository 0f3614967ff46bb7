/*
 * Builds and opens a 27-slot menu showing the viewer's own hunter stats on their head in the
 * centre slot, with a back button in the bottom-left slot and border panes everywhere else. The
 * constructor reads the profile from storage by UUID, creates the inventory with this object as
 * holder, and fills the border while leaving the two item slots free. It then places the stats
 * head and the back button and opens the menu. The lore text is formatted once at construction, so
 * later stat changes show only when the menu is built again.
 */
package com.obderen.gui;

import com.obderen.BountyPlugin;
import com.obderen.managers.HunterProfile;
import com.obderen.utils.MessageUtil;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.jetbrains.annotations.NotNull;

/**
 * Personal hunter statistics GUI — shows a player's hunting stats
 * in a 27-slot inventory.
 */
public class StatsGui implements InventoryHolder {

    private final BountyPlugin plugin;
    private final Player viewer;
    private final Inventory inventory;

    /**
     * Slot 18 is the first slot of the bottom row, package-private so other classes in this
     * package can read it.
     */
    static final int SLOT_BACK = 18;

    public StatsGui(BountyPlugin plugin, Player viewer) {
        this.plugin = plugin;
        this.viewer = viewer;

        MessageUtil msg = plugin.getMessageUtil();
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);

        // The profile's methods are called without a null check below, so getProfile must return a
        // profile for every viewer.
        HunterProfile profile = plugin.getStorage().getProfile(viewer.getUniqueId());

        // The title comes from the stats-header message with the viewer's name filled into the
        // player placeholder.
        Component title = msg.toComponent(msg.replacePlaceholders(
                msg.getRaw("stats-header"), Map.of("player", viewer.getName())));
        this.inventory = Bukkit.createInventory(this, 27, title);

        fillBorder();

        // Player stats head at slot 13
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) head.getItemMeta();
        if (meta != null) {
            // The viewer is online, so their Player object can set the head texture directly.
            meta.setOwningPlayer(viewer);
            meta.displayName(msg.toComponent("&f&l" + viewer.getName()));

            // These keys fill the stats-* messages; numbers use the default locale's grouping and
            // at most two decimals for the collected total.
            Map<String, String> ph = Map.of(
                    "player", viewer.getName(),
                    "kills", String.valueOf(profile.getKills()),
                    "collected", nf.format(profile.getTotalCollected()),
                    "streak", String.valueOf(profile.getCurrentStreak()),
                    "best_streak", String.valueOf(profile.getBestStreak()),
                    "deaths", String.valueOf(profile.getDeathsAsTarget())
            );

            // The blank lines split the lore into three groups: kills and collected, the two
            // streaks, then deaths.
            List<Component> lore = new ArrayList<>();
            lore.add(Component.text(" "));
            lore.add(msg.formatComponent("stats-kills", ph));
            lore.add(msg.formatComponent("stats-collected", ph));
            lore.add(Component.text(" "));
            lore.add(msg.formatComponent("stats-streak", ph));
            lore.add(msg.formatComponent("stats-best-streak", ph));
            lore.add(Component.text(" "));
            lore.add(msg.formatComponent("stats-deaths", ph));
            meta.lore(lore);
            head.setItemMeta(meta);
        }
        // The head is placed even when no meta was available; in that case it is a plain head
        // without name or lore.
        inventory.setItem(13, head);

        // Back button
        ItemStack back = new ItemStack(Material.BARRIER);
        ItemMeta backMeta = back.getItemMeta();
        if (backMeta != null) {
            // The back label is fixed text rather than a configurable message.
            backMeta.displayName(msg.toComponent("&c← Back"));
            back.setItemMeta(backMeta);
        }
        inventory.setItem(SLOT_BACK, back);

        viewer.openInventory(inventory);
    }

    /**
     * Reads the same border setting as the bounty menu and falls back to cyan panes when the
     * material name is not recognised.
     */
    private void fillBorder() {
        String matName = plugin.getConfig().getString("gui.border-color", "CYAN_STAINED_GLASS_PANE");
        Material borderMat;
        try {
            borderMat = Material.valueOf(matName.toUpperCase());
        } catch (IllegalArgumentException e) {
            borderMat = Material.CYAN_STAINED_GLASS_PANE;
        }

        ItemStack border = new ItemStack(borderMat);
        ItemMeta meta = border.getItemMeta();
        if (meta != null) {
            meta.displayName(Component.text(" "));
            border.setItemMeta(meta);
        }

        for (int i = 0; i < 27; i++) {
            // Slots 13 and SLOT_BACK are skipped because the stats head and the back button go
            // there.
            if (i == 13 || i == SLOT_BACK) continue;
            inventory.setItem(i, border);
        }
    }

    /**
     * Returns the inventory this holder was created with.
     */
    @Override
    public @NotNull Inventory getInventory() { return inventory; }

    public BountyPlugin getPlugin() { return plugin; }
    public Player getViewer() { return viewer; }
}
