/*
 * Tests the plug-in class itself. Bounties and hunter profiles in YAML storage must survive a
 * restart, and a background save that runs while bounties change must still write all of them. The
 * tests also check the wanted-level and streak-bonus formulas against the default config, and that
 * the plug-in disables itself with no storage when no economy service is registered.
 */
package com.obderen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.obderen.managers.BountyEntry;
import com.obderen.managers.HunterProfile;
import com.obderen.managers.StorageProvider;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

class BountyPluginTest extends ServerTest {

    @Test
    void yamlStorageKeepsBountiesAndProfilesAcrossRestart() throws Exception {
        start();
        run("join Alice 0", "join Bob 0");
        UUID alice = player("Alice").getUniqueId();
        UUID bob = player("Bob").getUniqueId();
        // Bounties are stored directly, with fixed placing times so that they can be compared
        // after the restart.
        plugin.getStorage().setBounty(new BountyEntry("Bob", "Dave", 100, 5));
        plugin.getStorage().setBounty(new BountyEntry("Carol", "Dave", 200, 7));
        // The victim comes first and the killer second, so Alice collects Bob's bounty.
        run("kill Bob Alice");

        restart();
        StorageProvider storage = plugin.getStorage();
        // The bounty Alice collected is gone, and Carol's bounty, which no one collected, comes
        // back unchanged.
        assertEquals(Set.of("carol"), storage.getAllBounties().keySet());
        assertEquals(new BountyEntry("Carol", "Dave", 200, 7), storage.getBounty("Carol"));
        HunterProfile hunter = storage.getProfile(alice);
        // Alice had no streak before the kill, so no bonus is added and she collects exactly 100.
        assertEquals(List.of(1, 100.0, 1), List.of(hunter.getKills(), hunter.getTotalCollected(), hunter.getBestStreak()));
        assertEquals(1, storage.getProfile(bob).getDeathsAsTarget());
        assertFalse(Files.readString(root.toPath().resolve("plugins/Bounty/bounties.yml")).contains("bob"));
    }

    @Test
    void yamlSavesRunningAtOnceWhileBountiesChangeWriteTheNewestData() throws Exception {
        start();
        StorageProvider storage = plugin.getStorage();
        // The server runs async tasks on a pool, so one save can overlap another and the main thread.
        CompletableFuture<Void> saving = CompletableFuture.runAsync(() -> {
            while (storage.getAllBounties().size() < 200) storage.save();
        });
        for (int i = 0; i < 200; i++) {
            storage.setBounty(new BountyEntry("Target" + i, "Dave", 10, i));
            // Lets each async task queued so far finish before the next bounty is added.
            awaitAsyncTasks();
        }
        saving.join();

        File file = root.toPath().resolve("plugins/Bounty/bounties.yml").toFile();
        // All 200 keys must be in the file, so the last save to finish must have seen the final
        // set.
        assertEquals(200, YamlConfiguration.loadConfiguration(file).getConfigurationSection("bounties").getKeys(false).size());
    }

    @Test
    void wantedLevelAndStreakBonusRules() throws Exception {
        start();
        // With the default thresholds, 500 is the first level, 499.99 falls short of it, and
        // 1,000,000 passes all five.
        assertEquals(0, plugin.getWantedLevel(0));
        assertEquals(0, plugin.getWantedLevel(499.99));
        assertEquals(1, plugin.getWantedLevel(500));
        assertEquals(5, plugin.getWantedLevel(1_000_000));

        assertEquals(0, plugin.calculateStreakBonus(200, 0));
        // Streak 2 at 5% per kill is 10% of 200, which gives 20.
        assertEquals(20, plugin.calculateStreakBonus(200, 2), 1e-9);
        // Streak 40 at 5% would be 200%, but the cap is 50%, so 200 gives 100.
        assertEquals(100, plugin.calculateStreakBonus(200, 40), 1e-9);
        plugin.getConfig().set("streaks.enabled", false);
        assertEquals(0, plugin.calculateStreakBonus(200, 2));
    }

    @Test
    void withoutAnEconomyThePluginDisablesItself() throws Exception {
        server = new StandInServer(root, System.out);
        // With no services, the economy lookup returns null and onEnable returns before any
        // storage is created.
        server.services.clear();
        server.start();
        assertFalse(server.enabled);
        assertNull(((BountyPlugin) server.plugin).getStorage());
    }
}
