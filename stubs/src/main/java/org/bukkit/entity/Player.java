// Stand-in for the Bukkit server API: a player on the stand-in server. One object per name; the
// UUID is made from the name, as for an offline-mode server.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.material.MaterialData;

public class Player extends CommandSender {

    private final UUID uuid;
    private final Inventory inventory = new Inventory(36, "Inventory");
    public Location location;
    public Inventory window;
    /** The item held on the cursor, or null. */
    public ItemStack cursor;
    public GameMode gameMode = GameMode.SURVIVAL;
    public boolean sneaking;
    /** Blocks this player's client shows in place of the real ones, keyed by x, y, z. */
    public final Map<List<Integer>, MaterialData> shown = new HashMap<>();

    public Player(String name) {
        super(name);
        uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    public Inventory getInventory() {
        return inventory;
    }

    public void openInventory(Inventory inventory) {
        window = inventory;
    }

    public void closeInventory() {
        if (window == null) return;
        Inventory closed = window;
        window = null;
        Bukkit.getServer().getPluginManager().callEvent(new InventoryCloseEvent(this, closed));
    }

    public void updateInventory() {
    }

    public void teleport(Location location) {
        this.location = location.clone();
        Bukkit.getServer().print("* " + getName() + " moved to " + location);
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void sendBlockChange(Location location, Material type, byte data) {
        shown.put(Arrays.asList(location.getBlockX(), location.getBlockY(), location.getBlockZ()), new MaterialData(type, data));
    }

    /** Chat components print as their text, each clickable part followed by its command. */
    public void sendMessage(BaseComponent... parts) {
        StringBuilder text = new StringBuilder();
        for (BaseComponent part : parts) {
            text.append(part.toLegacyText());
            if (part.getClickEvent() != null) text.append(" [click: ").append(part.getClickEvent().getValue()).append("]");
        }
        sendMessage(text.toString());
    }
}
