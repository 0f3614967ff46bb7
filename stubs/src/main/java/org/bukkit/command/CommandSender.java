// Stand-in for the server API's CommandSender (an Adventure audience on the real server).
package org.bukkit.command;

import net.kyori.adventure.text.Component;

public interface CommandSender {
    void sendMessage(Component message);
    String getName();
}
