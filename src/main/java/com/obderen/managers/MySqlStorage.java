/*
 * Keeps bounties, hunter profiles and cooldowns in memory and mirrors the first two to MySQL
 * through a HikariCP pool. load builds the pool, creates the two tables and fills the caches, and
 * every read after that is served from the caches alone. A single change writes one row on a
 * scheduler task, while save rewrites the whole bounty table in one transaction and upserts every
 * cached profile. Both paths check that the pool exists and is open, so they do nothing if load
 * never built it or shutdown has closed it.
 */
package com.obderen.managers;

import com.obderen.BountyPlugin;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.bukkit.configuration.ConfigurationSection;

/**
 * MySQL storage using a HikariCP connection pool.
 */
public class MySqlStorage implements StorageProvider {

    private final BountyPlugin plugin;
    /**
     * Stays null when load returns early, and every database path checks for that before using it.
     */
    private HikariDataSource dataSource;

    /**
     * Keys are lowercased target names, and the iteration order is insertion order.
     * The map is synchronized, as async saves iterate it while the main thread changes it.
     */
    private final Map<String, BountyEntry>   bountyCache  = Collections.synchronizedMap(new LinkedHashMap<>());
    /**
     * A concurrent map, so async saves can iterate it without a lock while the main thread adds
     * profiles.
     */
    private final Map<UUID, HunterProfile>   profileCache = new ConcurrentHashMap<>();
    /**
     * Last-use times in epoch millis per key. load and save never touch this map, so cooldowns
     * live only in memory.
     */
    private final Map<String, Long>          cooldowns    = new ConcurrentHashMap<>();

    public MySqlStorage(BountyPlugin plugin) {
        this.plugin = plugin;
    }

    // ── Lifecycle ──────────────────────────────────────────────────────────────

    @Override
    public void load() {
        // Without the storage.mysql section no pool is built, and the caches stay empty for this
        // run.
        ConfigurationSection cfg = plugin.getConfig().getConfigurationSection("storage.mysql");
        if (cfg == null) {
            plugin.getLogger().severe("MySQL config section missing! Falling back to defaults.");
            return;
        }

        HikariConfig hc = new HikariConfig();
        hc.setJdbcUrl("jdbc:mysql://" + cfg.getString("host", "localhost") + ":"
                + cfg.getInt("port", 3306) + "/" + cfg.getString("database", "bountyx")
                + "?useSSL=false&allowPublicKeyRetrieval=true&characterEncoding=utf8");
        hc.setUsername(cfg.getString("username", "root"));
        hc.setPassword(cfg.getString("password", ""));
        hc.setMaximumPoolSize(cfg.getInt("pool-size", 10));
        // HikariCP reads this timeout in milliseconds, so the default waits five seconds for a
        // free connection.
        hc.setConnectionTimeout(cfg.getLong("connection-timeout", 5000));
        hc.setPoolName("BountyX-Pool");

        try {
            // If the constructor throws, the assignment never happens, so dataSource stays null
            // and no table or load step runs.
            dataSource = new HikariDataSource(hc);
        } catch (Exception ex) {
            plugin.getLogger().log(Level.SEVERE, "Failed to connect to MySQL!", ex);
            return;
        }

        // Tables come first because both loads select from them. Each step logs its own
        // SQLException, so a failure in one does not stop the next.
        createTables();
        loadBounties();
        loadProfiles();
        plugin.getLogger().info("MySQL storage connected.");
    }

    private void createTables() {
        try (Connection conn = dataSource.getConnection();
             Statement  stmt = conn.createStatement()) {

            // target is the primary key, and setBounty's upsert relies on it to replace an
            // existing row instead of adding a second one.
            stmt.executeUpdate("""
                    CREATE TABLE IF NOT EXISTS bh_bounties (
                        target       VARCHAR(48) NOT NULL PRIMARY KEY,
                        placed_by    VARCHAR(48) NOT NULL,
                        amount       DOUBLE      NOT NULL,
                        placed_at    BIGINT      NOT NULL
                    ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
                """);

            stmt.executeUpdate("""
                    CREATE TABLE IF NOT EXISTS bh_profiles (
                        uuid             VARCHAR(36) NOT NULL PRIMARY KEY,
                        kills            INT         NOT NULL DEFAULT 0,
                        total_collected  DOUBLE      NOT NULL DEFAULT 0,
                        current_streak   INT         NOT NULL DEFAULT 0,
                        best_streak      INT         NOT NULL DEFAULT 0,
                        deaths_as_target INT         NOT NULL DEFAULT 0
                    ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
                """);
        } catch (SQLException ex) {
            plugin.getLogger().log(Level.SEVERE, "Failed to create MySQL tables!", ex);
        }
    }

    @Override
    public void save() {
        // The guard covers a pool that was never built and one that shutdown has already closed.
        if (dataSource == null || dataSource.isClosed()) return;
        saveBounties();
        saveProfiles();
    }

    @Override
    public void saveAsync() {
        // Runs the full save on a scheduler worker thread, which is why both caches must tolerate
        // iteration off the main thread.
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, this::save);
    }

    @Override
    public void shutdown() {
        // Saving has to come before closing, because save returns at once on a closed pool.
        save();
        if (dataSource != null && !dataSource.isClosed()) dataSource.close();
    }

    // ── Bounties ───────────────────────────────────────────────────────────────

    private void loadBounties() {
        // Clearing first makes a reload replace the cache instead of merging into it.
        bountyCache.clear();
        try (Connection conn = dataSource.getConnection();
             PreparedStatement ps = conn.prepareStatement("SELECT * FROM bh_bounties");
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                String target = rs.getString("target");
                // The cache key is lowercased while the entry keeps the stored spelling, so
                // lookups ignore case but messages show the original name.
                bountyCache.put(target.toLowerCase(), new BountyEntry(
                        target,
                        rs.getString("placed_by"),
                        rs.getDouble("amount"),
                        rs.getLong("placed_at")
                ));
            }
        } catch (SQLException ex) {
            plugin.getLogger().log(Level.SEVERE, "Failed to load bounties from MySQL!", ex);
        }
    }

    private void saveBounties() {
        if (dataSource == null || dataSource.isClosed()) return;
        try (Connection conn = dataSource.getConnection()) {
            // Clear and re-insert so we stay in sync
            // This is one transaction: if the save fails before the commit, closing the connection
            // rolls the delete back.
            conn.setAutoCommit(false);
            // Every row is deleted, so bounties that are no longer in the cache also vanish from
            // the table.
            try (Statement s = conn.createStatement()) {
                s.executeUpdate("DELETE FROM bh_bounties");
            }
            try (PreparedStatement ps = conn.prepareStatement(
                    "INSERT INTO bh_bounties (target, placed_by, amount, placed_at) VALUES (?,?,?,?)")) {
                // The map's lock is held for the whole loop, so main-thread puts and removes
                // cannot change the map while it is being iterated. Only the batching happens
                // under the lock, and the network round trip comes after it.
                synchronized (bountyCache) {
                    for (BountyEntry b : bountyCache.values()) {
                        ps.setString(1, b.target());
                        ps.setString(2, b.placedBy());
                        ps.setDouble(3, b.amount());
                        ps.setLong(4,   b.placedAt());
                        ps.addBatch();
                    }
                }
                // With an empty cache the batch is empty, and the commit leaves the table empty.
                ps.executeBatch();
            }
            conn.commit();
        } catch (SQLException ex) {
            plugin.getLogger().log(Level.SEVERE, "Failed to save bounties to MySQL!", ex);
        }
    }

    @Override
    public Map<String, BountyEntry> getAllBounties() {
        // A read-only view over the live cache rather than a copy, so callers see later changes,
        // in insertion order.
        return Collections.unmodifiableMap(bountyCache);
    }

    @Override
    public BountyEntry getBounty(String target) {
        // Lowercases the name to match the cache key, so Foo and foo find the same entry. Returns
        // null when there is no bounty, and the death handler uses that null to skip players
        // without one.
        return bountyCache.get(target.toLowerCase());
    }

    @Override
    public boolean hasBounty(String target) {
        return bountyCache.containsKey(target.toLowerCase());
    }

    @Override
    public void setBounty(BountyEntry entry) {
        // The cache changes at once, and the database upsert follows on an async task.
        // The upsert is skipped once a later change has replaced or removed this entry.
        bountyCache.put(entry.target().toLowerCase(), entry);
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            if (dataSource == null || dataSource.isClosed()) return;
            // This is a reference comparison, not equals. If setBounty ran again for this target
            // before this task ran, the cache holds a newer object and this write is dropped,
            // leaving the newer task to write its own entry.
            if (bountyCache.get(entry.target().toLowerCase()) != entry) return;
            try (Connection conn = dataSource.getConnection();
                 PreparedStatement ps = conn.prepareStatement("""
                         INSERT INTO bh_bounties (target, placed_by, amount, placed_at)
                         VALUES (?, ?, ?, ?)
                         ON DUPLICATE KEY UPDATE placed_by=VALUES(placed_by), amount=VALUES(amount), placed_at=VALUES(placed_at)
                     """)) {
                ps.setString(1, entry.target());
                ps.setString(2, entry.placedBy());
                ps.setDouble(3, entry.amount());
                ps.setLong(4,   entry.placedAt());
                ps.executeUpdate();
            } catch (SQLException ex) {
                plugin.getLogger().log(Level.SEVERE, "Failed to upsert bounty!", ex);
            }
        });
    }

    @Override
    public void removeBounty(String target) {
        // The cache entry goes first; the database delete runs later on an async task.
        // The delete is skipped if a new bounty on the target has been placed since.
        bountyCache.remove(target.toLowerCase());
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            if (dataSource == null || dataSource.isClosed()) return;
            // If a bounty on this target was placed after the removal, the row now belongs to that
            // bounty and is kept.
            if (bountyCache.containsKey(target.toLowerCase())) return;
            try (Connection conn = dataSource.getConnection();
                 PreparedStatement ps = conn.prepareStatement("DELETE FROM bh_bounties WHERE LOWER(target)=?")) {
                // Matching on LOWER(target) deletes the row however its name was capitalised when
                // stored.
                ps.setString(1, target.toLowerCase());
                ps.executeUpdate();
            } catch (SQLException ex) {
                plugin.getLogger().log(Level.SEVERE, "Failed to delete bounty!", ex);
            }
        });
    }

    // ── Profiles ───────────────────────────────────────────────────────────────

    private void loadProfiles() {
        // Clearing first keeps a reload from holding on to profiles that are missing from the
        // table.
        profileCache.clear();
        try (Connection conn = dataSource.getConnection();
             PreparedStatement ps = conn.prepareStatement("SELECT * FROM bh_profiles");
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                UUID uuid = UUID.fromString(rs.getString("uuid"));
                profileCache.put(uuid, new HunterProfile(
                        uuid,
                        rs.getInt("kills"),
                        rs.getDouble("total_collected"),
                        rs.getInt("current_streak"),
                        rs.getInt("best_streak"),
                        rs.getInt("deaths_as_target")
                ));
            }
        } catch (SQLException ex) {
            plugin.getLogger().log(Level.SEVERE, "Failed to load profiles from MySQL!", ex);
        }
    }

    private void saveProfiles() {
        if (dataSource == null || dataSource.isClosed()) return;
        try (Connection conn = dataSource.getConnection();
             PreparedStatement ps = conn.prepareStatement("""
                     INSERT INTO bh_profiles (uuid, kills, total_collected, current_streak, best_streak, deaths_as_target)
                     VALUES (?, ?, ?, ?, ?, ?)
                     ON DUPLICATE KEY UPDATE kills=VALUES(kills), total_collected=VALUES(total_collected),
                         current_streak=VALUES(current_streak), best_streak=VALUES(best_streak),
                         deaths_as_target=VALUES(deaths_as_target)
                 """)) {
            // Upserts every cached profile in one batch. Rows for UUIDs that are not in the cache
            // stay in the table unchanged.
            for (HunterProfile p : profileCache.values()) {
                ps.setString(1, p.getUuid().toString());
                ps.setInt(2,    p.getKills());
                ps.setDouble(3, p.getTotalCollected());
                ps.setInt(4,    p.getCurrentStreak());
                ps.setInt(5,    p.getBestStreak());
                ps.setInt(6,    p.getDeathsAsTarget());
                ps.addBatch();
            }
            ps.executeBatch();
        } catch (SQLException ex) {
            plugin.getLogger().log(Level.SEVERE, "Failed to save profiles to MySQL!", ex);
        }
    }

    @Override
    public HunterProfile getProfile(UUID uuid) {
        // Creates, caches and returns a zeroed profile on first use, so callers get the cached
        // object. Changes made to it reach the next full save even without saveProfile.
        return profileCache.computeIfAbsent(uuid, HunterProfile::new);
    }

    @Override
    public void saveProfile(HunterProfile profile) {
        // The put matters for a profile obtained elsewhere. For one taken from getProfile, it puts
        // the same object back.
        profileCache.put(profile.getUuid(), profile);
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            if (dataSource == null || dataSource.isClosed()) return;
            try (Connection conn = dataSource.getConnection();
                 PreparedStatement ps = conn.prepareStatement("""
                         INSERT INTO bh_profiles (uuid, kills, total_collected, current_streak, best_streak, deaths_as_target)
                         VALUES (?, ?, ?, ?, ?, ?)
                         ON DUPLICATE KEY UPDATE kills=VALUES(kills), total_collected=VALUES(total_collected),
                             current_streak=VALUES(current_streak), best_streak=VALUES(best_streak),
                             deaths_as_target=VALUES(deaths_as_target)
                     """)) {
                // Fields are read when the task runs, not when saveProfile was called, so later
                // changes to the same object may be written too.
                ps.setString(1, profile.getUuid().toString());
                ps.setInt(2,    profile.getKills());
                ps.setDouble(3, profile.getTotalCollected());
                ps.setInt(4,    profile.getCurrentStreak());
                ps.setInt(5,    profile.getBestStreak());
                ps.setInt(6,    profile.getDeathsAsTarget());
                ps.executeUpdate();
            } catch (SQLException ex) {
                plugin.getLogger().log(Level.SEVERE, "Failed to save profile!", ex);
            }
        });
    }

    // ── Cooldown ───────────────────────────────────────────────────────────────

    @Override
    public long getCooldownRemaining(String uuid, int cooldownSeconds) {
        Long last = cooldowns.get(uuid);
        if (last == null) return 0;
        // Integer division drops partial seconds: with a 60-second cooldown set 45.9 seconds ago,
        // elapsed is 45 and 15 remains.
        long elapsed = (System.currentTimeMillis() - last) / 1000L;
        // The max holds an expired cooldown at 0 instead of letting it go negative.
        return Math.max(0, cooldownSeconds - elapsed);
    }

    @Override
    public void setCooldown(String uuid) {
        cooldowns.put(uuid, System.currentTimeMillis());
    }
}
