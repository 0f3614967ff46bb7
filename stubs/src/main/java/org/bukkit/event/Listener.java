// Stand-in for the server API's Listener marker.
package org.bukkit.event;

public interface Listener {}
