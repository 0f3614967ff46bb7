// Stand-in for the game server (the host program): it loads the plug-in that plugin.yml names, hands
// it a data folder, commands, events, async tasks and an in-memory economy, and runs a text console.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.milkbowl.vault.economy.Economy;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, BukkitScheduler, PluginManager, ServicesManager {
    public final Map<Class<?>, Object> services = new HashMap<>();
    public final List<String> broadcasts = new ArrayList<>();
    public final StandInEconomy economy = new StandInEconomy();
    public JavaPlugin plugin;
    public boolean enabled;
    private final File root;
    private final PrintStream out;
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final ExecutorService async = Executors.newSingleThreadExecutor();

    public StandInServer(File root, PrintStream out) {
        this.root = root;
        this.out = out;
        services.put(Economy.class, economy);
        Bukkit.setServer(this);
    }

    /** The console: reads lines from standard input until "stop" or its end. */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
        StandInServer server = new StandInServer(new File("."),
                new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) server.console(line);
        server.stop();
    }

    /** Reads plugin.yml from the classpath, creates its main class and enables it. */
    @SuppressWarnings("unchecked")
    public void start() throws ReflectiveOperationException {
        Map<String, Object> description = new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        String name = (String) description.get("name");
        ((Map<String, Object>) description.getOrDefault("commands", Map.of())).keySet()
                .forEach(command -> commands.put(command.toLowerCase(), new PluginCommand(command)));
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(root, "plugins/" + name), name);
        enabled = true;
        plugin.onEnable();
    }

    /** Lets the pending async tasks finish, disables the plug-in and waits for the tasks it leaves. */
    public void stop() throws Exception {
        async.submit(() -> {}).get();
        if (enabled) disablePlugin(plugin);
        async.shutdown();
        async.awaitTermination(1, TimeUnit.MINUTES);
    }

    public void console(String line) {
        if (line.isBlank()) return;
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "join" -> join(words[1], words.length > 2 ? Double.parseDouble(words[2]) : 0);
                case "click" -> click(words[1], Integer.parseInt(words[2]));
                case "kill" -> kill(words[1], words.length > 2 ? words[2] : null);
                case "balance" -> out.println(words[1] + " has " + economy.getBalance(player(words[1])));
                default -> dispatch(player(words[0]), line.trim().substring(words[0].length()).trim());
            }
        } catch (RuntimeException ex) {
            out.println("Console: " + ex.getMessage());
        }
    }

    public StandInPlayer join(String name, double balance) {
        StandInPlayer player = new StandInPlayer(name, out);
        players.put(name.toLowerCase(), player);
        economy.setBalance(player, balance);
        out.println(name + " joined the game");
        return player;
    }

    public StandInPlayer player(String name) {
        StandInPlayer player = players.get(name.toLowerCase());
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    public void dispatch(CommandSender sender, String commandLine) {
        if (!commandLine.startsWith("/")) throw new IllegalArgumentException("Unknown console line: " + commandLine);
        String[] words = commandLine.substring(1).split("\\s+");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (!enabled || command == null || command.getExecutor() == null) {
            sender.sendMessage(Component.text("Unknown command: " + words[0]));
            return;
        }
        // The executor's boolean result is dropped, whereas Bukkit sends the command's usage
        // message when it returns false.
        command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public InventoryClickEvent click(String name, int slot) {
        StandInPlayer player = player(name);
        if (player.open == null) throw new IllegalArgumentException(name + " has no inventory open");
        InventoryClickEvent event = new InventoryClickEvent(player, player.open, slot);
        callEvent(event);
        return event;
    }

    public void kill(String victim, String killer) {
        StandInPlayer player = player(victim);
        player.killer = killer == null ? null : player(killer);
        out.println(victim + (killer == null ? " died" : " was slain by " + killer));
        callEvent(new PlayerDeathEvent(player));
    }

    /** Calls every registered @EventHandler method whose parameter takes this event. */
    public void callEvent(Object event) {
        // Handlers run in reflection order, ignoring EventPriority, and only public methods are
        // found, whereas Bukkit sorts handlers by priority and also registers non-public ones.
        for (Listener listener : List.copyOf(listeners)) {
            for (Method method : listener.getClass().getMethods()) {
                if (!method.isAnnotationPresent(EventHandler.class) || !method.getParameterTypes()[0].isInstance(event)) continue;
                try {
                    method.invoke(listener, event);
                } catch (InvocationTargetException ex) {
                    // A throwing handler stops the remaining handlers and reaches the caller,
                    // whereas Bukkit logs the exception and goes on to the next handler.
                    throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), ex.getCause());
                } catch (IllegalAccessException ex) {
                    throw new IllegalStateException(ex);
                }
            }
        }
    }

    public static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    @Override public BukkitScheduler getScheduler() { return this; }
    @Override public PluginManager getPluginManager() { return this; }
    @Override public ServicesManager getServicesManager() { return this; }
    @Override public Player getPlayerExact(String name) { return players.get(name.toLowerCase()); }
    @Override public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase()); }
    @Override public <T> T load(Class<T> service) { return service.cast(services.get(service)); }
    /**
     * Tasks run one at a time on one thread, in submission order, whereas the server runs async
     * tasks on a pool.
     */
    @Override public void runTaskAsynchronously(Plugin owner, Runnable task) { async.execute(task); }
    @Override public void registerEvents(Listener listener, Plugin owner) { listeners.add(listener); }

    @Override
    public int broadcast(Component message) {
        String text = plain(message);
        broadcasts.add(text);
        out.println("[Broadcast] " + text);
        return players.size();
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, Component title) {
        // Any size is accepted, whereas Bukkit rejects chest sizes that are not a multiple of 9
        // from 9 to 54.
        return new Chest(owner, new ItemStack[size], plain(title));
    }

    @Override
    public void disablePlugin(Plugin owner) {
        enabled = false;
        listeners.clear();
        // Only clears listeners and calls onDisable, whereas Bukkit also cancels the plug-in's
        // tasks and unregisters its services.
        plugin.onDisable();
    }

    /** An inventory as the server keeps it, with the title it was made with. */
    public record Chest(InventoryHolder getHolder, ItemStack[] items, String title) implements Inventory {
        @Override public int getSize() { return items.length; }
        @Override public ItemStack getItem(int index) { return items[index]; }
        @Override public void setItem(int index, ItemStack item) { items[index] = item; }
    }
}
