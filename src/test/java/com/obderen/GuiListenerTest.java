package com.obderen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obderen.gui.BountyGui;
import com.obderen.managers.BountyEntry;
import com.obderen.managers.HunterProfile;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandInServer;
import standin.StandInServer.Chest;

class GuiListenerTest extends ServerTest {

    private Chest open() {
        return (Chest) player("Alice").open;
    }

    private String name(int slot) {
        ItemStack item = open().getItem(slot);
        // Returns null for an empty slot, so the test can check that no items come after the last
        // bounty.
        return item == null ? null : StandInServer.plain(item.getItemMeta().displayName());
    }

    private void click(int slot) {
        // Every click in these menus must be cancelled, even on slots that have no button.
        assertTrue(server.click("Alice", slot).isCancelled());
    }

    @Test
    void menuPagesSortsAndShowsStats() throws Exception {
        start();
        run("join Alice 0");
        // P1 has the smallest bounty and is the newest, P23 the largest and the oldest.
        for (int i = 1; i <= 23; i++) plugin.getStorage().setBounty(new BountyEntry("P" + i, "Dave", i * 10, (24 - i) * 1000L));
        plugin.getStorage().saveProfile(new HunterProfile(player("Alice").getUniqueId(), 4, 320.5, 2, 3, 1));

        run("Alice /bounty");
        assertEquals("Bounties", open().title());
        // By default the highest amount comes first. Page 1 runs from P23 at slot 10 down to P3 at
        // slot 34, which is 21 heads, so P2 and P1 go on page 2.
        assertEquals("P23 ☆☆☆☆☆", name(10));
        assertEquals("P3 ☆☆☆☆☆", name(34));
        assertEquals("Page 1/2", name(49));
        // On the first page the previous slot holds a plain pane instead of an arrow.
        assertEquals(Material.CYAN_STAINED_GLASS_PANE, open().getItem(45).getType());

        // Clicking previous on the first page leaves the page unchanged.
        click(45);
        assertEquals("Page 1/2", name(49));
        click(53);
        assertEquals(List.of("P2 ☆☆☆☆☆", "P1 ☆☆☆☆☆", "Page 2/2"), List.of(name(10), name(11), name(49)));
        assertNull(name(12));
        assertEquals(Material.CYAN_STAINED_GLASS_PANE, open().getItem(53).getType());
        // Clicking next on the last page likewise does nothing.
        click(53);
        assertEquals("Page 2/2", name(49));
        click(45);
        assertEquals("Page 1/2", name(49));

        // Sorting by date puts the newest bounty first, which is P1, and returns to page 1. The
        // button then names the other mode.
        click(51);
        assertEquals(List.of("P1 ☆☆☆☆☆", "Sort by amount"), List.of(name(10), name(51)));
        click(51);
        assertEquals(List.of("P23 ☆☆☆☆☆", "Sort by date"), List.of(name(10), name(51)));

        // Clicking a bounty head opens nothing, and the next click still lands in the same menu.
        click(10);
        click(47);
        assertEquals("Hunter stats: Alice", open().title());
        List<String> lore = open().getItem(13).getItemMeta().lore().stream().map(StandInServer::plain).toList();
        assertEquals(List.of(" ", "Bounties collected: 4", "Total earned: $320.5", " ", "Current streak: 2",
                "Best streak: 3", " ", "Deaths while wanted: 1"), lore);
        // The stats item is not a button; slot 18 goes back to the bounty menu on page 0.
        click(13);
        click(18);
        assertEquals(0, ((BountyGui) open().getHolder()).getPage());
        assertEquals("Page 1/2", name(49));
    }
}
