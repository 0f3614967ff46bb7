// Stand-in for the server API's ServicesManager.
package org.bukkit.plugin;

public interface ServicesManager {
    <T> T load(Class<T> service);
}
