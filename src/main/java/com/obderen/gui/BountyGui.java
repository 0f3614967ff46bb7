/*
 * Builds and opens a paged 54-slot chest menu that lists every stored bounty as a player head
 * inside a border, with a bottom row of navigation buttons. The constructor does all the work at
 * once. It copies the stored bounties, sorts them by the chosen mode and works out the page count.
 * It then creates the inventory with this object as holder, fills the border, bounty heads and
 * buttons, and opens the menu for the viewer. All fields are final, so showing another page or
 * sort order means building a new instance; the getters and slot constants let other code read the
 * current state.
 */
package com.obderen.gui;

import com.obderen.BountyPlugin;
import com.obderen.managers.BountyEntry;
import com.obderen.utils.MessageUtil;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
 * Main bounty GUI — 54-slot, 7×3 bounty grid + navigation row.
 */
public class BountyGui implements InventoryHolder {

    private final BountyPlugin plugin;
    private final Player viewer;
    private final Inventory inventory;
    private final int page;
    private final SortMode sortMode;
    private final int totalPages;
    /**
     * A list built from storage once, in the constructor; bounties added or removed later do not
     * appear until a new menu is built.
     */
    private final List<BountyEntry> sortedBounties;

    // Slot positions (0-indexed)
    static final int SLOT_PREV_PAGE = 45;
    /**
     * Bottom-row slots (45–53) where fillNavigation places its buttons; they are package-private,
     * so other classes in this package can read them.
     */
    static final int SLOT_STATS = 47;
    static final int SLOT_PAGE_INFO = 49;
    static final int SLOT_SORT = 51;
    static final int SLOT_NEXT_PAGE = 53;

    // Content slots: indices 10-16, 19-25, 28-34
    private static final int[] CONTENT_SLOTS = {
            10, 11, 12, 13, 14, 15, 16,
            19, 20, 21, 22, 23, 24, 25,
            28, 29, 30, 31, 32, 33, 34
    };

    /**
     * Defaults to the highest amounts first.
     */
    public BountyGui(BountyPlugin plugin, Player viewer, int page) {
        this(plugin, viewer, page, SortMode.AMOUNT_DESC);
    }

    public BountyGui(BountyPlugin plugin, Player viewer, int page, SortMode sortMode) {
        this.plugin = plugin;
        this.viewer = viewer;
        this.page = page;
        this.sortMode = sortMode;

        MessageUtil msg = plugin.getMessageUtil();

        // Load and sort bounties
        sortedBounties = new ArrayList<>(plugin.getStorage().getAllBounties().values());
        // List.sort is stable, so bounties with equal amounts or timestamps keep the order in
        // which storage returned them.
        switch (sortMode) {
            case AMOUNT_DESC -> sortedBounties.sort(Comparator.comparingDouble(BountyEntry::amount).reversed());
            case AMOUNT_ASC -> sortedBounties.sort(Comparator.comparingDouble(BountyEntry::amount));
            case DATE_DESC -> sortedBounties.sort(Comparator.comparingLong(BountyEntry::placedAt).reversed());
            case DATE_ASC -> sortedBounties.sort(Comparator.comparingLong(BountyEntry::placedAt));
        }

        int perPage = CONTENT_SLOTS.length;
        // With 21 content slots, 0 bounties gives max(1, 0) = 1 page, 21 gives 1 page and 22 gives
        // ceil(22/21) = 2, so the menu always has at least one page.
        totalPages = Math.max(1, (int) Math.ceil((double) sortedBounties.size() / perPage));

        // Create inventory
        Component title = msg.toComponent(msg.getRaw("gui-title"));
        // Passing this as holder ties the inventory back to this object, and getInventory returns
        // it.
        this.inventory = Bukkit.createInventory(this, 54, title);

        // Fill border
        fillBorder();

        // Fill bounties
        fillBounties();

        // Fill navigation
        fillNavigation();

        // The menu opens only after all slots are filled, so the viewer sees the finished layout.
        viewer.openInventory(inventory);
    }

    private void fillBorder() {
        String matName = plugin.getConfig().getString("gui.border-color", "CYAN_STAINED_GLASS_PANE");
        Material borderMat;
        try {
            // Upper-casing lets lower-case names in the config match enum constants; an unknown
            // name falls back to cyan panes instead of failing.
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

        // Set all non-content slots in the 54-slot inventory
        Set<Integer> contentSet = new HashSet<>();
        for (int s : CONTENT_SLOTS) contentSet.add(s);

        for (int i = 0; i < 54; i++) {
            // In rows 0–4 only the slots outside the 7×3 grid get a pane: all of row 0, all of row
            // 4, and columns 0 and 8 of rows 1–3.
            if (!contentSet.contains(i) && i < 45) { // rows 0-4 outside the content grid
                inventory.setItem(i, border);
            }
        }

        // Navigation row background
        for (int i = 45; i < 54; i++) {
            // The navigation buttons overwrite some of these panes later, and slots that get no
            // button, such as the previous-page slot on page 0, keep the pane.
            inventory.setItem(i, border);
        }
    }

    private void fillBounties() {
        MessageUtil msg = plugin.getMessageUtil();
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");

        // The first bounty index for this page, e.g. page 2 starts at 2 × 21 = 42.
        int start = page * CONTENT_SLOTS.length;

        for (int i = 0; i < CONTENT_SLOTS.length; i++) {
            int index = start + i;
            // On the last page any unused content slots stay empty; a page past the end leaves the
            // whole grid empty.
            if (index >= sortedBounties.size()) break;

            BountyEntry bounty = sortedBounties.get(index);
            ItemStack head = createBountyHead(bounty, msg, nf, sdf);
            inventory.setItem(CONTENT_SLOTS[i], head);
        }
    }

    private ItemStack createBountyHead(BountyEntry bounty, MessageUtil msg, NumberFormat nf, SimpleDateFormat sdf) {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) head.getItemMeta();
        if (meta == null) return head;

        // Try to load player head
        Player online = Bukkit.getPlayerExact(bounty.target());
        // An online target's head is set from the Player object; for an offline target only the
        // name from the entry is available.
        if (online != null) {
            meta.setOwningPlayer(online);
        } else {
            meta.setOwner(bounty.target());
        }

        // Build display name with wanted level
        int level = plugin.getWantedLevel(bounty.amount());
        String stars = msg.buildStars(level);
        String displayName = msg.colorize("&f&l" + bounty.target() + " " + stars);
        meta.displayName(msg.toComponent(displayName));

        // Build lore
        Map<String, String> ph = Map.of(
                "placer", bounty.placedBy(),
                "amount", nf.format(bounty.amount()),
                "stars", stars,
                "time", sdf.format(new Date(bounty.placedAt()))
        );

        // The placeholder map comes from Map.of, which throws NullPointerException for a null
        // value, so placedBy must be non-null; the time is shown as day/month/year hour:minute.
        List<Component> lore = new ArrayList<>();
        lore.add(Component.text(" "));
        lore.add(msg.formatComponent("gui-bounty-lore-amount", ph));
        lore.add(msg.formatComponent("gui-bounty-lore-placer", ph));
        if (level > 0) {
            lore.add(msg.formatComponent("gui-bounty-lore-wanted", ph));
        }
        lore.add(msg.formatComponent("gui-bounty-lore-time", ph));
        meta.lore(lore);
        head.setItemMeta(meta);

        return head;
    }

    /**
     * The previous button appears only when page > 0, and the next button only when page <
     * totalPages − 1, so a single-page menu shows neither. Page info is shown 1-based, e.g. page
     * index 0 of 3 reads current 1, total 3.
     */
    private void fillNavigation() {
        MessageUtil msg = plugin.getMessageUtil();

        // Previous page
        if (page > 0) {
            inventory.setItem(SLOT_PREV_PAGE, makeButton(Material.ARROW, msg.getRaw("gui-prev-page")));
        }

        // Next page
        if (page < totalPages - 1) {
            inventory.setItem(SLOT_NEXT_PAGE, makeButton(Material.ARROW, msg.getRaw("gui-next-page")));
        }

        // Stats button
        inventory.setItem(SLOT_STATS, makeButton(Material.BOOK, msg.getRaw("gui-stats-button")));

        // Sort toggle
        String sortLabel = (sortMode != SortMode.AMOUNT_DESC && sortMode != SortMode.AMOUNT_ASC)
                ? msg.getRaw("gui-sort-amount")
                : msg.getRaw("gui-sort-date");
        // The label names the kind of sort that toggle would switch to: both amount modes show the
        // date label, and both date modes show the amount label.
        inventory.setItem(SLOT_SORT, makeButton(Material.HOPPER, sortLabel));

        // Page info
        inventory.setItem(SLOT_PAGE_INFO, makeButton(Material.PAPER,
                msg.replacePlaceholders(msg.getRaw("gui-page-info"),
                        Map.of("current", String.valueOf(page + 1), "total", String.valueOf(totalPages)))));
    }

    /**
     * The name goes through toComponent, so colour codes in message strings are applied.
     */
    private ItemStack makeButton(Material mat, String name) {
        MessageUtil msg = plugin.getMessageUtil();
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(msg.toComponent(name));
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Returns the inventory this holder was created with.
     */
    @Override
    public @NotNull Inventory getInventory() { return inventory; }

    public BountyPlugin getPlugin() { return plugin; }
    public Player getViewer() { return viewer; }
    public int getPage() { return page; }
    public SortMode getSortMode() { return sortMode; }
    public int getTotalPages() { return totalPages; }

    public enum SortMode {
        AMOUNT_DESC, AMOUNT_ASC, DATE_DESC, DATE_ASC;

        /**
         * Switches between amount and date sorting but keeps the direction, e.g. AMOUNT_ASC
         * becomes DATE_ASC and DATE_DESC becomes AMOUNT_DESC.
         */
        public SortMode toggle() {
            return switch (this) {
                case AMOUNT_DESC -> DATE_DESC;
                case AMOUNT_ASC -> DATE_ASC;
                case DATE_DESC -> AMOUNT_DESC;
                case DATE_ASC -> AMOUNT_ASC;
            };
        }
    }
}
