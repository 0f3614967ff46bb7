// Stand-in for the server API's Material: only the constants the plug-in and its config name.
package org.bukkit;

public enum Material { ARROW, BARRIER, BOOK, CYAN_STAINED_GLASS_PANE, HOPPER, PAPER, PLAYER_HEAD }
