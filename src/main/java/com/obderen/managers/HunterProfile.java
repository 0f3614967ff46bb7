/*
 * Holds one player's bounty-hunting counters, keyed by UUID. Storage builds it zeroed through the
 * UUID constructor or filled from saved values through the full one. The death handler changes it
 * with addKill, addDeathAsTarget and resetStreak, then passes it to saveProfile.
 */
package com.obderen.managers;

import java.util.UUID;

public class HunterProfile {

    private final UUID uuid;
    private int kills;
    private double totalCollected;
    private int currentStreak;
    private int bestStreak;
    private int deathsAsTarget;

    public HunterProfile(UUID uuid) {
        this(uuid, 0, 0.0, 0, 0, 0);
    }

    public HunterProfile(UUID uuid, int kills, double totalCollected,
                         int currentStreak, int bestStreak, int deathsAsTarget) {
        this.uuid = uuid;
        this.kills = kills;
        this.totalCollected = totalCollected;
        this.currentStreak = currentStreak;
        this.bestStreak = bestStreak;
        this.deathsAsTarget = deathsAsTarget;
    }

    public UUID getUuid() { return uuid; }
    public int getKills() { return kills; }
    public double getTotalCollected() { return totalCollected; }
    public int getCurrentStreak() { return currentStreak; }
    public int getBestStreak() { return bestStreak; }
    public int getDeathsAsTarget() { return deathsAsTarget; }

    /**
     * Raises the kill count, the running total and the streak together, and lifts bestStreak once
     * the streak passes it: a streak of 2 with best 2 becomes 3 with best 3.
     */
    public void addKill(double amount) {
        kills++;
        totalCollected += amount;
        currentStreak++;
        if (currentStreak > bestStreak) bestStreak = currentStreak;
    }

    /**
     * bestStreak is left as it is, so the record survives the reset.
     */
    public void resetStreak() {
        currentStreak = 0;
    }

    public void addDeathAsTarget() {
        deathsAsTarget++;
    }
}
