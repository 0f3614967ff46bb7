// Stand-in for an online player of the game server: it keeps and prints what it is sent and what it opens.
package standin;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class StandInPlayer implements Player {
    public final List<String> messages = new ArrayList<>();
    public Inventory open;
    Player killer;
    private final String name;
    private final UUID uuid;
    private final PrintStream out;

    StandInPlayer(String name, PrintStream out) {
        this.name = name;
        // The UUID an offline-mode server gives this name, so it stays the same across restarts.
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.out = out;
    }

    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return uuid; }
    @Override public Player getKiller() { return killer; }

    @Override
    public void sendMessage(Component message) {
        String text = StandInServer.plain(message);
        messages.add(text);
        out.println("[" + name + "] " + text);
    }

    /** Opens the inventory and prints its title and each slot that holds a named item. */
    @Override
    public void openInventory(Inventory inventory) {
        open = inventory;
        out.println("[" + name + "] opens \"" + ((StandInServer.Chest) inventory).title() + "\"");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            ItemMeta meta = item == null ? null : item.getItemMeta();
            String itemName = meta == null || meta.displayName() == null ? "" : StandInServer.plain(meta.displayName());
            if (itemName.isBlank()) continue;
            StringBuilder line = new StringBuilder("  " + slot + " " + item.getType() + " " + itemName);
            if (meta.lore() != null) {
                for (Component lore : meta.lore()) if (!StandInServer.plain(lore).isBlank()) line.append(" | ").append(StandInServer.plain(lore));
            }
            out.println(line);
        }
    }
}
