/*
 * Defines the storage contract used by the plugin and its death handler: lifecycle calls, bounties
 * looked up by target name, hunter profiles looked up by UUID, and cooldown timestamps.
 */
package com.obderen.managers;

import java.util.Map;
import java.util.UUID;

public interface StorageProvider {

    void load();
    void save();
    void saveAsync();
    void shutdown();

    // ── Bounties ──────────────────────────────────────────────────────────────
    Map<String, BountyEntry> getAllBounties(); // key = lowercase target name
    BountyEntry getBounty(String target);
    boolean hasBounty(String target);
    void setBounty(BountyEntry entry);
    void removeBounty(String target);

    // ── Hunter profiles ───────────────────────────────────────────────────────
    HunterProfile getProfile(UUID uuid);
    /**
     * Both implementations here cache the profile at once and persist it later on a scheduler
     * task.
     */
    void saveProfile(HunterProfile profile);

    // ── Cooldown tracking ─────────────────────────────────────────────────────
    long getCooldownRemaining(String uuid, int cooldownSeconds);
    void setCooldown(String uuid);
}
