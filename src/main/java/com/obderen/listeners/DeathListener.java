package com.obderen.listeners;

import com.obderen.BountyPlugin;
import com.obderen.managers.BountyEntry;
import com.obderen.managers.HunterProfile;
import com.obderen.managers.StorageProvider;
import com.obderen.utils.MessageUtil;

import java.text.NumberFormat;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

/**
 * Listens for player deaths and awards bounty hunters their reward.
 *
 * Only pays out when the target is killed by a player (not the environment).
 */
public class DeathListener implements Listener {

    private final BountyPlugin plugin;
    private final NumberFormat nf;

    public DeathListener(BountyPlugin plugin) {
        this.plugin = plugin;
        // The format follows the server's default locale. With at most two fraction digits,
        // 1234.567 prints as "1,234.57" in an English locale.
        this.nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onDeath(PlayerDeathEvent event) {
        Player victim = event.getEntity();
        Player killer  = victim.getKiller(); // null if not killed by a player

        StorageProvider storage  = plugin.getStorage();
        MessageUtil     msg      = plugin.getMessageUtil();

        // Does this player actually have a bounty?
        BountyEntry bounty = storage.getBounty(victim.getName());
        // With no bounty on the victim, nothing is paid and no stats change, not even the death
        // count.
        if (bounty == null) return;

        // ── Environment / mob death — bounty stays active unless configured ───
        if (killer == null) {
            // If remove-on-environment-death is true, clear it
            if (plugin.getConfig().getBoolean("remove-on-environment-death", false)) {
                // Removal is by name; the storage lowercases it, so the name's case does not
                // matter.
                storage.removeBounty(victim.getName());
            }
            // Still track the death for stats
            HunterProfile victimProfile = storage.getProfile(victim.getUniqueId());
            // An environment death still counts against the victim, but their kill streak is kept
            // because only a player kill resets it.
            victimProfile.addDeathAsTarget();
            storage.saveProfile(victimProfile);
            return; // Don't pay out anything
        }

        // ── Player killed them — PAY THE HUNTER! ──────────────────────────────

        double baseAmount  = bounty.amount();
        // getProfile creates an empty profile on first use, so this is never null.
        HunterProfile killerProfile = storage.getProfile(killer.getUniqueId());

        // Calculate streak bonus
        double streakBonus = plugin.calculateStreakBonus(baseAmount, killerProfile.getCurrentStreak());
        // For example, a base of 100 with a bonus of 25 deposits 125, and 125 is also what addKill
        // records.
        double totalPayout = baseAmount + streakBonus;

        // Pay the killer
        plugin.getEconomy().depositPlayer(killer, totalPayout);

        // Update hunter stats
        killerProfile.addKill(totalPayout);
        storage.saveProfile(killerProfile);

        // Update victim stats
        HunterProfile victimProfile = storage.getProfile(victim.getUniqueId());
        victimProfile.addDeathAsTarget();
        // The streak resets only on a player kill; environment deaths return before this line.
        victimProfile.resetStreak(); // the victim loses their own kill streak
        storage.saveProfile(victimProfile);

        // Clear the bounty
        storage.removeBounty(victim.getName());

        // ── Notify the hunter ──────────────────────────────────────────────────
        msg.send(killer, "collected-killer", Map.of("amount", nf.format(totalPayout)));

        // The streak is read after addKill, so the message shows the count including this kill.
        if (streakBonus > 0) {
            msg.send(killer, "collected-bonus",
                    Map.of("bonus", nf.format(streakBonus),
                            "streak", String.valueOf(killerProfile.getCurrentStreak())));
        }

        // ── Server-wide broadcast ──────────────────────────────────────────────
        if (plugin.getConfig().getBoolean("broadcast-collection", true)) {
            // The wanted level comes from the base bounty, not from the payout that includes the
            // bonus.
            int level  = plugin.getWantedLevel(baseAmount);
            String stars = msg.buildStars(level);
            String broadcast = msg.colorize(msg.replacePlaceholders(
                    msg.getRaw("prefix") + msg.getRaw("collected-broadcast"),
                    Map.of(
                            "killer",  killer.getName(),
                            "victim",  victim.getName(),
                            "amount",  nf.format(totalPayout),
                            "stars",   stars
                    )
            ));
            Bukkit.broadcast(msg.toComponent(broadcast));
        }

        // ── Streak milestone broadcast ─────────────────────────────────────────
        if (plugin.getConfig().getBoolean("streaks.enabled", true)
                && plugin.getConfig().getBoolean("streaks.broadcast-milestones", true)) {
            // This is the streak after this kill. A milestone matches only on equality, and since
            // the streak rises by one per kill, each milestone fires once per streak.
            int currentStreak = killerProfile.getCurrentStreak();
            List<Integer> milestones = plugin.getStreakMilestones();
            if (milestones.contains(currentStreak)) {
                String milestone = msg.colorize(msg.replacePlaceholders(
                        msg.getRaw("prefix") + msg.getRaw("streak-milestone"),
                        Map.of("player", killer.getName(), "streak", String.valueOf(currentStreak))
                ));
                Bukkit.broadcast(msg.toComponent(milestone));
            }
        }
    }
}
