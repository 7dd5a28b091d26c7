// The stand-in server's console: loads the plug-in jars named on the command line, acts out one
// typed line at a time from standard input, and disables the plug-ins at the end of its input.
// The plots plug-in's stand-in command /plot is built in.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import com.intellectualcrafters.plot.commands.PlotCommand;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.material.MaterialData;
import org.bukkit.plugin.PluginManager;

public class Console {

    private final Server server;
    private final World world;
    private final PluginManager events;
    private final CommandSender console = new CommandSender("console");

    public Console(File folder, PrintStream out) {
        server = new Server(folder, out);
        world = server.getWorld();
        events = server.getPluginManager();
        console.op = true;
        PluginCommand plot = new PluginCommand("plot");
        plot.setExecutor(new PlotCommand());
        server.addCommand(plot);
    }

    public Server getServer() {
        return server;
    }

    public static void main(String[] args) throws Exception {
        Console console = new Console(new File("."), System.out);
        for (String jar : args) console.server.load(new File(jar));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) console.run(line);
        console.server.stop();
    }

    public void run(String line) {
        String[] w = line.trim().split("\\s+");
        try {
            if (w[0].isEmpty()) return;
            if (w[0].startsWith("/")) {
                command(console, line.trim().substring(1));
                return;
            }
            switch (w[0]) {
                case "join":
                    Player joining = server.getPlayer(w[1]);
                    joining.location = new Location(world, 0.5, 65, 0.5);
                    server.setOnline(joining, true);
                    events.callEvent(new PlayerJoinEvent(joining));
                    return;
                case "op":
                    server.getPlayer(w[1]).op = true;
                    return;
                case "block":
                    server.print("* block at " + w[1] + " " + w[2] + " " + w[3] + " is " + world.getData(i(w[1]), i(w[2]), i(w[3])));
                    return;
                case "wait":
                    for (int tick = 0; tick < i(w[1]); tick++) {
                        Thread.sleep(50);
                        server.getScheduler().tick();
                    }
                    return;
                default:
            }
            String name = w[0].equals("quit") ? w[1] : w[0];
            Player player = Bukkit.getPlayer(name);
            if (player == null) {
                server.print("* " + name + " is not online");
            } else if (w[0].equals("quit")) {
                player.closeInventory();
                events.callEvent(new PlayerQuitEvent(player));
                server.setOnline(player, false);
            } else {
                act(player, w, line.trim().substring(w[0].length()).trim());
            }
        } catch (Exception e) {
            server.print("! error: " + e);
        }
    }

    private void act(Player player, String[] w, String rest) {
        if (rest.startsWith("/")) {
            command(player, rest.substring(1));
            return;
        }
        String name = player.getName();
        switch (w[1]) {
            case "chat":
                String text = rest.substring(4).trim();
                // The typed text always goes to every online player as "<name> text", unlike
                // Bukkit, which sends the event's format and message to the event's recipients and
                // fires this event off the main thread.
                if (!events.callEvent(new AsyncPlayerChatEvent(player, text)).isCancelled()) {
                    Bukkit.getOnlinePlayers().forEach(p -> p.sendMessage("<" + name + "> " + text));
                }
                break;
            case "give":
                String[] item = w[2].split(":");
                player.getInventory().addItem(new ItemStack(Material.getMaterial(item[0].toUpperCase()), w.length > 3 ? i(w[3]) : 1, item.length > 1 ? Short.parseShort(item[1]) : 0));
                break;
            case "tp":
                player.location = new Location(world, Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
                break;
            case "gamemode":
                player.gameMode = GameMode.valueOf(w[2].toUpperCase());
                break;
            case "sneak":
                player.sneaking = w[2].equals("on");
                break;
            case "click":
                if (w[2].equals("top") && player.window == null) {
                    server.print("* " + name + " has no window open");
                    break;
                }
                Inventory top = player.window == null ? player.getInventory() : player.window;
                // A shift click only fires the event here, unlike Bukkit, which also moves the
                // stack into the other inventory.
                InventoryClickEvent click = events.callEvent(new InventoryClickEvent(player, top, w[2].equals("top") ? top : player.getInventory(), i(w[3]), w.length > 4 && w[4].equals("shift")));
                // A plain click that goes through swaps the slot and the cursor: it picks up, puts down or exchanges.
                if (!click.isCancelled() && !click.isShiftClick()) {
                    ItemStack slot = click.getCurrentItem();
                    click.setCurrentItem(player.cursor);
                    player.cursor = slot;
                }
                break;
            case "close":
                player.closeInventory();
                break;
            case "place":
                place(player, block(w));
                break;
            case "break":
                Block block = block(w);
                // A break that goes through just leaves air, with no drops, unlike Bukkit in
                // survival mode.
                if (!events.callEvent(new BlockBreakEvent(block, player)).isCancelled()) block.setType(Material.AIR);
                break;
            case "use":
                events.callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, block(w)));
                break;
            case "look":
                server.print(player.window == null ? "* " + name + " has no window open" : "* " + name + "'s window " + ChatColor.stripColor(player.window.getName()) + ":");
                if (player.window != null) list(player.window);
                server.print("* " + name + "'s inventory:");
                list(player.getInventory());
                if (player.cursor != null) server.print("* " + name + " holds " + player.cursor + " on the cursor");
                break;
            case "sees":
                MaterialData shown = player.shown.get(Arrays.asList(i(w[2]), i(w[3]), i(w[4])));
                server.print("* " + name + " sees " + (shown != null ? shown : world.getData(i(w[2]), i(w[3]), i(w[4]))) + " at " + w[2] + " " + w[3] + " " + w[4]);
                break;
            default:
                server.print("? unknown line: " + name + " " + rest);
        }
    }

    /** The block takes the item in slot 0; cancelled or not buildable, it goes back as it was. */
    private void place(Player player, Block block) {
        // Slot 0 stands for the hand whatever slot the player holds, unlike Bukkit, which uses the
        // held slot.
        ItemStack hand = player.getInventory().getItem(0);
        if (hand == null) {
            server.print("* " + player.getName() + " has nothing in hand");
            return;
        }
        Location at = block.getLocation();
        MaterialData before = world.getData(at.getBlockX(), at.getBlockY(), at.getBlockZ());
        block.setType(hand.getType());
        block.setData((byte) hand.getDurability());
        BlockPlaceEvent event = events.callEvent(new BlockPlaceEvent(block, hand, player));
        if (event.isCancelled() || !event.canBuild()) {
            world.setData(at.getBlockX(), at.getBlockY(), at.getBlockZ(), before);
        } else if (player.gameMode != GameMode.CREATIVE) {
            hand.setAmount(hand.getAmount() - 1);
            if (hand.getAmount() == 0) player.getInventory().setItem(0, null);
        }
    }

    private void list(Inventory inventory) {
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null) continue;
            String name = item.getItemMeta().getDisplayName();
            server.print("  " + slot + " " + item + (name == null ? "" : " " + ChatColor.stripColor(name)));
        }
    }

    private void command(CommandSender sender, String text) {
        String[] parts = text.trim().split("\\s+");
        PluginCommand command = server.getCommand(parts[0]);
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage("Unknown command.");
            return;
        }
        command.getExecutor().onCommand(sender, command, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    /** The block at the x, y and z that follow the action's word. */
    private Block block(String[] w) {
        return world.getBlockAt(i(w[2]), i(w[3]), i(w[4]));
    }

    private static int i(String number) {
        return Integer.parseInt(number);
    }
}
