/*
 * Turns tier items and player actions into mine changes. Placing a tier item inside a plot the
 * player owns or is added to starts a pending placement, and the block is cleared. A sneaking
 * right-click on the border of the player's own mine starts a pending deletion. The player's next
 * chat message settles either one: a reply starting with "y" confirms, and any other reply
 * cancels. Border blocks cannot be broken by anyone, and join and quit load and save the player's
 * mines through the plugin.
 */
package xyz.lanvenix.spigot.listener;

import com.intellectualcrafters.plot.api.PlotAPI;
import com.intellectualcrafters.plot.object.Plot;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

import xyz.lanvenix.spigot.PlotMines;
import xyz.lanvenix.spigot.objects.PlotMine;
import xyz.lanvenix.spigot.objects.PlotMineData;
import xyz.lanvenix.spigot.objects.Tier;
import xyz.lanvenix.spigot.util.PMinesTL;

/**
 * Tracks pending confirmations per player, one map for placing and one for deleting. While either
 * is pending, placing and delete prompts are refused, so a player has at most one. The chat thread
 * reads and changes them too, so they are concurrent maps.
 */
public class PMinesListener implements Listener {

    private PlotMines plugin;
    private PlotAPI plots;
    /**
     * Values are the data of the mine waiting for the answer.
     */
    private Map<UUID, PlotMineData> confirmPlot, confirmDeletePlot;


    public PMinesListener(PlotMines plugin) {
        this.plugin = plugin;
        this.confirmPlot = new ConcurrentHashMap<>();
        this.confirmDeletePlot = new ConcurrentHashMap<>();
        this.plots = plugin.getPlotAPI();
    }


    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        Player player = event.getPlayer();
        Block block = event.getBlock();

        // The first tier whose item is similar to the held item wins; other items are ignored.
        Optional<Tier> o = plugin.getTiers().stream().filter(tier -> tier.getItem().isSimilar(event.getItemInHand())).findFirst();
        if (!o.isPresent()) return;

        Plot plot = plots.getPlot(block.getLocation());
        // Placement is refused outside a plot, for players neither owner nor added, or while any
        // confirmation is pending; cancelling keeps the item.
        if (plot == null || (!plot.isAdded(player.getUniqueId()) && !plot.isOwner(player.getUniqueId()))
                || confirmPlot.containsKey(player.getUniqueId()) || confirmDeletePlot.containsKey(player.getUniqueId())) {
            event.setCancelled(true);
            event.setBuild(false);
            PMinesTL.PLOTS__CANT.send(player);
            return;
        }

        Tier t = o.get();
        // The pending map is handed to the tier; the chat handler acts only on entries found in
        // it.
        t.setTempMine(player, plot, block.getLocation(), confirmPlot);
        block.setType(Material.AIR);
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        Block block = event.getBlock();

        Plot plot = plots.getPlot(block.getLocation());
        if (plot == null) return;
        if (!plot.isAdded(player.getUniqueId()) && !plot.isOwner(player.getUniqueId())) return;
        // Only the player's own mines count, and only blocks strictly inside them.
        PlotMine mine = plugin.getPlotMineAt(player, block.getLocation());
        if (mine == null) return;

        mine.calculateBroken();
    }

    @EventHandler
    public void onMineBorderBreak(BlockBreakEvent event) {
        Block block = event.getBlock();

        Plot plot = plots.getPlot(block.getLocation());
        if (plot == null) return;

        PlotMine mine = plugin.getPlotMineAtWithBorder(block.getLocation());
        if (mine == null) return;

        // the border around a mine can't be broken
        if (mine.containsWithBorder(block.getLocation()) && !mine.contains(block.getLocation())) {
            event.setCancelled(true);
        }

    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        // Only sneaking right-clicks on a block go further.
        if (!event.getAction().equals(Action.RIGHT_CLICK_BLOCK) || !player.isSneaking()) return;

        Block block = event.getClickedBlock();
        Plot plot = plots.getPlot(block.getLocation());
        if (plot == null) return;

        PlotMine mine = plugin.getPlotMineAtWithBorder(player, block.getLocation());
        if (mine == null) return;

        if (mine.containsWithBorder(block.getLocation()) && !mine.contains(block.getLocation())) {
            // While a confirmation is pending, the click is not cancelled and goes on as a normal
            // interaction.
            if (confirmDeletePlot.containsKey(player.getUniqueId()) || confirmPlot.containsKey(player.getUniqueId())) return;
            event.setCancelled(true);
            PMinesTL.PLOTS__CONFIRM_DELETE.send(player);
            confirmDeletePlot.put(player.getUniqueId(), mine.getData());
        }

    }


    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void confirmPlot(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        if (confirmPlot.containsKey(uuid)) {
            // The entry is removed before scheduling, so a second message is not taken as a second
            // answer.
            PlotMineData temp = confirmPlot.remove(uuid);
            Location loc = temp.getLocation();
            // Chat arrives off the main thread, so the answer is carried out on it.
            Bukkit.getScheduler().runTask(plugin, () -> {
                // The match is case-insensitive, e.g. "Yes" confirms while "no" or "ok" cancels.
                if (!event.getMessage().toLowerCase().startsWith("y")) {
                    // Resends the 3x3 chunks around the location to the client.
                    for (int x = -1; x <= 1; x++) {
                        for (int z = -1; z <= 1; z++) {
                            loc.getWorld().refreshChunk(loc.getChunk().getX() + x, loc.getChunk().getZ() + z);
                        }
                    }

                    // Players in creative mode get no item back.
                    if (!player.getGameMode().equals(GameMode.CREATIVE))
                        temp.getTier().giveItem(player, 1);
                    PMinesTL.PLOTS__CONFIRM_CANCELLED.send(player);
                } else {
                    temp.getTier().setMine(temp.getLocation());
                    plugin.addPlotMine(player, new PlotMine().setOwner(uuid).setData(temp));
                    PMinesTL.PLOTS__PLACED.send(player);
                }
            });
            // Cancelling keeps the reply out of public chat.
            event.setCancelled(true);
            return;
        }

        if (confirmDeletePlot.containsKey(uuid)) {
            PlotMineData temp = confirmDeletePlot.remove(uuid);
            Bukkit.getScheduler().runTask(plugin, () -> {
                if (event.getMessage().toLowerCase().startsWith("y")) {
                    plugin.removePlotMine(player, temp);
                    PMinesTL.PLOTS__BROKE.send(player);
                    temp.getTier().giveItem(player, 1);
                } else PMinesTL.PLOTS__CONFIRM_CANCELLED.send(player);
            });
            event.setCancelled(true);
        }

    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        // A pending placement is refunded on quit, except in creative mode; a pending deletion is
        // simply dropped.
        PlotMineData pending = confirmPlot.remove(uuid);
        if (pending != null && !player.getGameMode().equals(GameMode.CREATIVE))
            pending.getTier().giveItem(player, 1);

        if (confirmDeletePlot.containsKey(uuid)) confirmDeletePlot.remove(uuid);
        // The list is saved and then dropped from memory.
        plugin.saveAndDelete(player);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerJoin(PlayerJoinEvent event) {
        // Loads the joining player's mines into memory.
        plugin.attemptLoad(event.getPlayer());
    }


}
