package com.obderen.utils;

import com.obderen.BountyPlugin;

import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.command.CommandSender;

/**
 * Messages from the messages section of config.yml, with {placeholders} and & colour codes.
 */
public class MessageUtil {

    private final BountyPlugin plugin;

    public MessageUtil(BountyPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * The message as written in config.yml, colour codes included; empty when the key is missing.
     */
    public String getRaw(String key) {
        return plugin.getConfig().getString("messages." + key, "");
    }

    public String replacePlaceholders(String text, Map<String, String> placeholders) {
        for (Map.Entry<String, String> e : placeholders.entrySet()) {
            text = text.replace("{" + e.getKey() + "}", e.getValue());
        }
        return text;
    }

    /**
     * Turns & colour and format codes into § codes.
     */
    public String colorize(String text) {
        return text.replaceAll("&([0-9a-fk-orA-FK-OR])", "§$1");
    }

    public Component toComponent(String text) {
        return LegacyComponentSerializer.legacySection().deserialize(colorize(text));
    }

    public Component formatComponent(String key, Map<String, String> placeholders) {
        return toComponent(replacePlaceholders(getRaw(key), placeholders));
    }

    /**
     * One filled star per wanted level, then empty stars up to the number of levels.
     */
    public String buildStars(int level) {
        int max = plugin.getConfig().getIntegerList("wanted-levels").size();
        return "&6" + "★".repeat(level) + "&7" + "☆".repeat(Math.max(0, max - level));
    }

    public void send(CommandSender sender, String key, Map<String, String> placeholders) {
        sender.sendMessage(toComponent(getRaw("prefix") + replacePlaceholders(getRaw(key), placeholders)));
    }
}
