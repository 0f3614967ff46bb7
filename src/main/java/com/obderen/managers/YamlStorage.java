/*
 * Keeps bounties, hunter profiles and cooldowns in memory and persists the first two as
 * bounties.yml and profiles.yml in the plugin's data folder. load reads both files into the
 * caches, and all lookups are served from the caches afterwards. Every setBounty, removeBounty and
 * saveProfile changes its cache and then rewrites both files in full on a scheduler task. shutdown
 * writes them once more on the calling thread.
 */
package com.obderen.managers;

import com.obderen.BountyPlugin;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public class YamlStorage implements StorageProvider {

    private final BountyPlugin plugin;
    private final File bountyFile;
    private final File profilesFile;

    // In-memory caches
    // The bounty map is changed on the main thread and read by async saves, so it is synchronized
    // and a save iterates it while holding its lock.
    private final Map<String, BountyEntry>  bounties  = Collections.synchronizedMap(new LinkedHashMap<>());
    /**
     * A concurrent map, so saveProfiles can iterate it on a worker thread without a lock.
     */
    private final Map<UUID,   HunterProfile> profiles  = new ConcurrentHashMap<>();
    /**
     * Cooldown start times in epoch millis. They are never written to a file, so they reset
     * whenever the storage is created anew.
     */
    private final Map<String, Long>         cooldowns  = new ConcurrentHashMap<>();

    public YamlStorage(BountyPlugin plugin) {
        this.plugin       = plugin;
        this.bountyFile   = new File(plugin.getDataFolder(), "bounties.yml");
        this.profilesFile = new File(plugin.getDataFolder(), "profiles.yml");
    }

    // ── Lifecycle ──────────────────────────────────────────────────────────────

    @Override
    public void load() {
        loadBounties();
        loadProfiles();
    }

    // Saves run one at a time, so two async saves never write the same file at once and the last
    // one to run writes the newest data.
    @Override
    public synchronized void save() {
        saveBounties();
        saveProfiles();
    }

    @Override
    public void saveAsync() {
        // Queues a full rewrite of both files on a worker thread and returns at once.
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, this::save);
    }

    @Override
    public void shutdown() {
        // Saves on the calling thread, so both files are complete when this returns.
        save();
    }

    // ── Bounties ───────────────────────────────────────────────────────────────

    private void loadBounties() {
        bounties.clear();
        // A missing file just leaves the cache empty, as on a first start.
        if (!bountyFile.exists()) return;
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(bountyFile);
        ConfigurationSection sec = yaml.getConfigurationSection("bounties");
        if (sec == null) return;

        for (String key : sec.getKeys(false)) {
            ConfigurationSection entry = sec.getConfigurationSection(key);
            if (entry == null) continue;
            // Keys are lowercased for lookups. When a field is missing, target falls back to the
            // section key, placedBy to Unknown, amount to 0 and placedAt to the load time.
            bounties.put(key.toLowerCase(), new BountyEntry(
                    entry.getString("target", key),
                    entry.getString("placedBy", "Unknown"),
                    entry.getDouble("amount", 0),
                    entry.getLong("placedAt", System.currentTimeMillis())
            ));
        }
    }

    private void saveBounties() {
        // A fresh document holds only the current entries, so removed bounties disappear from the
        // file on the next save.
        YamlConfiguration yaml = new YamlConfiguration();
        // The lock covers only building the document, so the disk write that follows does not
        // block main-thread changes.
        synchronized (bounties) {
            for (Map.Entry<String, BountyEntry> e : bounties.entrySet()) {
                // The path uses the lowercase cache key, which loadBounties lowercases again, so
                // keys stay stable across reloads.
                String path = "bounties." + e.getKey();
                BountyEntry b = e.getValue();
                yaml.set(path + ".target",   b.target());
                yaml.set(path + ".placedBy", b.placedBy());
                yaml.set(path + ".amount",   b.amount());
                yaml.set(path + ".placedAt", b.placedAt());
            }
        }
        try {
            yaml.save(bountyFile);
        } catch (IOException ex) {
            plugin.getLogger().severe("Failed to save bounties.yml: " + ex.getMessage());
        }
    }

    @Override
    public Map<String, BountyEntry> getAllBounties() {
        // A read-only live view of the cache, in insertion order.
        return Collections.unmodifiableMap(bounties);
    }

    @Override
    public BountyEntry getBounty(String target) {
        // Case-insensitive through the lowercase key. Returns null when the target has no bounty.
        return bounties.get(target.toLowerCase());
    }

    @Override
    public boolean hasBounty(String target) {
        return bounties.containsKey(target.toLowerCase());
    }

    @Override
    public void setBounty(BountyEntry entry) {
        bounties.put(entry.target().toLowerCase(), entry);
        // The cache changes at once, and the file write follows asynchronously, rewriting the
        // profiles file as well.
        saveAsync();
    }

    @Override
    public void removeBounty(String target) {
        bounties.remove(target.toLowerCase());
        // As with setBounty, a single removal triggers a full rewrite of both files.
        saveAsync();
    }

    // ── Profiles ───────────────────────────────────────────────────────────────

    private void loadProfiles() {
        profiles.clear();
        if (!profilesFile.exists()) return;
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(profilesFile);
        ConfigurationSection sec = yaml.getConfigurationSection("profiles");
        if (sec == null) return;

        for (String key : sec.getKeys(false)) {
            try {
                // The key is parsed first, so a key that is not a UUID throws and reaches the
                // catch before anything is stored.
                UUID uuid = UUID.fromString(key);
                ConfigurationSection p = sec.getConfigurationSection(key);
                if (p == null) continue;
                // Missing counters load as zero.
                profiles.put(uuid, new HunterProfile(
                        uuid,
                        p.getInt("kills", 0),
                        p.getDouble("totalCollected", 0),
                        p.getInt("currentStreak", 0),
                        p.getInt("bestStreak", 0),
                        p.getInt("deathsAsTarget", 0)
                ));
            } catch (IllegalArgumentException ignored) {
                // skip keys that are not valid UUIDs
            }
        }
    }

    private void saveProfiles() {
        // Rebuilt from scratch each time, so the file mirrors exactly the profiles cached at this
        // moment.
        YamlConfiguration yaml = new YamlConfiguration();
        for (Map.Entry<UUID, HunterProfile> e : profiles.entrySet()) {
            String path = "profiles." + e.getKey().toString();
            HunterProfile p = e.getValue();
            yaml.set(path + ".kills",           p.getKills());
            yaml.set(path + ".totalCollected",  p.getTotalCollected());
            yaml.set(path + ".currentStreak",   p.getCurrentStreak());
            yaml.set(path + ".bestStreak",      p.getBestStreak());
            yaml.set(path + ".deathsAsTarget",  p.getDeathsAsTarget());
        }
        try {
            yaml.save(profilesFile);
        } catch (IOException ex) {
            plugin.getLogger().severe("Failed to save profiles.yml: " + ex.getMessage());
        }
    }

    @Override
    public HunterProfile getProfile(UUID uuid) {
        // Creates and caches a zeroed profile on first use. Callers get the cached object, so
        // their edits show up in any later save.
        return profiles.computeIfAbsent(uuid, HunterProfile::new);
    }

    @Override
    public void saveProfile(HunterProfile profile) {
        profiles.put(profile.getUuid(), profile);
        // Triggers a full asynchronous rewrite of both files, not just this profile.
        saveAsync();
    }

    // ── Cooldown ───────────────────────────────────────────────────────────────

    @Override
    public long getCooldownRemaining(String uuid, int cooldownSeconds) {
        Long last = cooldowns.get(uuid);
        if (last == null) return 0;
        // Counts whole seconds only: a 30-second cooldown set 10.4 seconds ago gives elapsed 10
        // and 20 remaining, and past expiry the max returns 0.
        long elapsed = (System.currentTimeMillis() - last) / 1000L;
        return Math.max(0, cooldownSeconds - elapsed);
    }

    @Override
    public void setCooldown(String uuid) {
        cooldowns.put(uuid, System.currentTimeMillis());
    }
}
