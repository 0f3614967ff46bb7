/*
 * Handles the /bounty command: with no arguments it opens the bounty menu on page 0; with place, a
 * target name and an amount it runs a chain of checks and stops at the first that fails. The
 * checks come in this order: the sender is a player, the usage is right, the target is online and
 * is not the sender, the amount is valid, no cooldown is running, and the sender can pay. Only
 * when all of them pass is the money withdrawn, the target's bounty created or raised, and the
 * sender's cooldown started.
 */
package com.obderen.commands;

import com.obderen.BountyPlugin;
import com.obderen.gui.BountyGui;
import com.obderen.managers.BountyEntry;
import com.obderen.managers.StorageProvider;
import com.obderen.utils.MessageUtil;

import java.text.NumberFormat;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * {@code /bounty} opens the bounty menu; {@code /bounty place <player> <amount>} puts money on an
 * online player.
 */
public class BountyCommand implements CommandExecutor {

    private final BountyPlugin plugin;
    /**
     * Shows at most two decimals with the default locale's grouping, so 100 prints as "100" and
     * 1234.5 as "1,234.5" in an English locale.
     */
    private final NumberFormat nf;

    public BountyCommand(BountyPlugin plugin) {
        this.plugin = plugin;
        this.nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        MessageUtil msg = plugin.getMessageUtil();
        // The console and other non-player senders get one message and nothing else happens.
        if (!(sender instanceof Player player)) {
            msg.send(sender, "players-only", Map.of());
            return true;
        }
        if (args.length == 0) {
            new BountyGui(plugin, player, 0);
            return true;
        }
        // Anything other than exactly three arguments starting with place (in any case) gets the
        // usage message.
        if (args.length != 3 || !args[0].equalsIgnoreCase("place")) {
            msg.send(player, "usage", Map.of());
            return true;
        }

        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            msg.send(player, "player-not-found", Map.of("player", args[1]));
            return true;
        }
        if (target.getUniqueId().equals(player.getUniqueId())) {
            msg.send(player, "cannot-target-self", Map.of());
            return true;
        }

        double amount;
        try {
            amount = Double.parseDouble(args[2]);
        } catch (NumberFormatException ex) {
            // NaN marks unparseable input so that the check below rejects it together with the bad
            // numbers.
            amount = Double.NaN;
        }
        // NaN, zero and negatives all fail the amount > 0 test; infinity passes that test, so it
        // needs its own check.
        if (!(amount > 0) || Double.isInfinite(amount)) {
            msg.send(player, "invalid-amount", Map.of("amount", args[2]));
            return true;
        }

        StorageProvider storage = plugin.getStorage();
        String uuid = player.getUniqueId().toString();
        // The limit is read in seconds, 60 by default, and the stored cooldown is keyed by the
        // placer's UUID.
        long remaining = storage.getCooldownRemaining(uuid, plugin.getConfig().getInt("bounty-cooldown", 60));
        if (remaining > 0) {
            msg.send(player, "cooldown", Map.of("seconds", String.valueOf(remaining)));
            return true;
        }
        if (!plugin.getEconomy().has(player, amount)) {
            msg.send(player, "insufficient-funds", Map.of("amount", nf.format(amount)));
            return true;
        }

        plugin.getEconomy().withdrawPlayer(player, amount);
        // Adding to a bounty keeps its first placer and placing time.
        BountyEntry entry = storage.hasBounty(target.getName())
                ? storage.getBounty(target.getName()).withAddedAmount(amount)
                : new BountyEntry(target.getName(), player.getName(), amount, System.currentTimeMillis());
        storage.setBounty(entry);
        // The cooldown starts only after a bounty is actually placed, so a refused command never
        // starts or extends one.
        storage.setCooldown(uuid);
        // amount is this placement alone, while total is the bounty after it was added to.
        msg.send(player, "bounty-placed", Map.of("target", target.getName(),
                "amount", nf.format(amount), "total", nf.format(entry.amount())));
        return true;
    }
}
