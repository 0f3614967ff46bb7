/*
 * Tests bounty payouts on death. When a player kills a wanted player, the killer is paid the
 * bounty plus a streak bonus, both profiles are updated, and a milestone streak is broadcast. A
 * death with no killer counts against the target, removes the bounty only when the config allows
 * it, and pays nothing. Without a bounty, a death changes no profile and broadcasts nothing.
 */
package com.obderen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obderen.managers.BountyEntry;
import com.obderen.managers.HunterProfile;
import com.obderen.managers.StorageProvider;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class DeathListenerTest extends ServerTest {

    @Test
    void killPaysBountyWithStreakBonusAndAnnouncesMilestone() throws Exception {
        start();
        run("join Alice 0", "join Bob 0");
        StorageProvider storage = plugin.getStorage();
        UUID alice = player("Alice").getUniqueId();
        UUID bob = player("Bob").getUniqueId();
        storage.setBounty(new BountyEntry("Bob", "Dave", 500, 1));
        // The assertions below read these values as kills, total collected, current streak, best
        // streak and deaths as target.
        storage.saveProfile(new HunterProfile(alice, 2, 80, 2, 4, 0));
        storage.saveProfile(new HunterProfile(bob, 1, 10, 1, 1, 0));

        // Alice kills Bob. The bonus uses her streak from before the kill, which is 2.
        run("kill Bob Alice");

        // A streak of 2 at 5% per kill adds 10%.
        assertEquals(550, balance("Alice"));
        assertFalse(storage.hasBounty("Bob"));
        HunterProfile hunter = storage.getProfile(alice);
        // 80 plus the 550 payout gives 630; the streak of 3 stays below the best of 4, so the best
        // is unchanged.
        assertEquals(List.of(3, 630.0, 3, 4), List.of(hunter.getKills(), hunter.getTotalCollected(),
                hunter.getCurrentStreak(), hunter.getBestStreak()));
        HunterProfile victim = storage.getProfile(bob);
        // Dying resets the victim's current streak to 0, and their best streak is kept.
        assertEquals(List.of(1, 0, 1), List.of(victim.getDeathsAsTarget(), victim.getCurrentStreak(), victim.getBestStreak()));
        assertEquals(List.of("[Bounty] You collected a bounty of $550!", "[Bounty] Streak bonus: $50 (3 kill streak)"),
                player("Alice").messages);
        // 500 reaches the first wanted level, so one star is filled out of five.
        assertEquals(List.of("[Bounty] Alice collected the bounty on Bob ★☆☆☆☆ for $550!",
                "[Bounty] Alice is on a 3 kill streak!"), server.broadcasts);
    }

    @Test
    void environmentDeathCountsButPaysNothing() throws Exception {
        start();
        run("join Bob 0");
        StorageProvider storage = plugin.getStorage();
        UUID bob = player("Bob").getUniqueId();
        storage.setBounty(new BountyEntry("Bob", "Dave", 100, 1));

        // Killed with no killer, Bob keeps his bounty by default, but the death is still counted.
        run("kill Bob");
        assertTrue(storage.hasBounty("Bob"));
        assertEquals(1, storage.getProfile(bob).getDeathsAsTarget());

        plugin.getConfig().set("remove-on-environment-death", true);
        run("kill Bob");
        assertFalse(storage.hasBounty("Bob"));
        assertEquals(2, storage.getProfile(bob).getDeathsAsTarget());

        // Without a bounty a death changes nothing.
        run("kill Bob");
        assertEquals(2, storage.getProfile(bob).getDeathsAsTarget());
        // No payouts took place, so there were no announcements.
        assertTrue(server.broadcasts.isEmpty());
    }
}
