// Stand-in for the server API's BukkitScheduler.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
    void runTaskAsynchronously(Plugin plugin, Runnable task);
}
