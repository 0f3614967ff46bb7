package com.obderen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obderen.managers.BountyEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

class BountyCommandTest extends ServerTest {

    @Test
    void placingAddsToTheBountyAndKeepsItsPlacer() throws Exception {
        start();
        // Lower-case "bob" still finds Bob, and the stored entry carries the online player's own
        // name.
        run("join Alice 500", "join Bob 500", "join Carol 500", "Alice /bounty place bob 100");
        BountyEntry first = plugin.getStorage().getBounty("Bob");
        // placedAt is copied from the stored entry because the clock time at placement is not
        // fixed.
        assertEquals(new BountyEntry("Bob", "Alice", 100, first.placedAt()), first);
        assertEquals("[Bounty] You put $100 on Bob. Their bounty is now $100.", lastMessage("Alice"));

        run("Carol /bounty place Bob 50");
        assertEquals(new BountyEntry("Bob", "Alice", 150, first.placedAt()), plugin.getStorage().getBounty("Bob"));
        // Alice paid 100 and Carol paid 50; Bob, the target, is not charged.
        assertEquals(List.of(400.0, 500.0, 450.0), List.of(balance("Alice"), balance("Bob"), balance("Carol")));
    }

    @Test
    void eachRefusalHasItsMessageAndChangesNothing() throws Exception {
        start();
        run("join Alice 500", "join Bob 500", "Alice /bounty place Bob 100");
        String usage = "[Bounty] Usage: /bounty or /bounty place <player> <amount>";
        // Map.of gives no fixed order, so no refusal can depend on one before it. Bob never places
        // a bounty and has no cooldown, and Alice's cooldown comes from the placement before the
        // map.
        Map<String, String> refusals = Map.of(
                "Bob /bounty place Alice", usage,
                "Bob /bounty give Alice 5", usage,
                "Bob /bounty place Zed 5", "[Bounty] Zed is not online.",
                "Bob /bounty place Bob 5", "[Bounty] You cannot place a bounty on yourself.",
                "Bob /bounty place Alice abc", "[Bounty] abc is not a positive amount.",
                "Bob /bounty place Alice -5", "[Bounty] -5 is not a positive amount.",
                "Bob /bounty place Alice 999", "[Bounty] You cannot afford $999.",
                "Alice /bounty place Bob 10", "[Bounty] Wait 60s before placing another bounty.");
        refusals.forEach((line, message) -> {
            run(line);
            // The first word of each line is the player who sent it and whose last message is
            // read.
            assertEquals(message, lastMessage(line.split(" ")[0]), line);
        });
        // The storage keys bounties by lower-case name, and Alice's first bounty is the only one
        // present.
        assertEquals(Map.of("bob", new BountyEntry("Bob", "Alice", 100, plugin.getStorage().getBounty("Bob").placedAt())),
                plugin.getStorage().getAllBounties());
        assertEquals(List.of(400.0, 500.0), List.of(balance("Alice"), balance("Bob")));

        List<String> said = new ArrayList<>();
        // An anonymous sender that is not a Player stands in for the console and collects plain
        // text.
        server.dispatch(new CommandSender() {
            @Override public void sendMessage(Component message) { said.add(StandInServer.plain(message)); }
            @Override public String getName() { return "CONSOLE"; }
        }, "/bounty");
        assertEquals(List.of("[Bounty] Only players can use this command."), said);
    }
}
