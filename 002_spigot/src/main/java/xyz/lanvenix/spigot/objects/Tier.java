/*
 * Loads one mine tier from the config section tiers.<name>: the item standing for the tier, the
 * mine's half-width, depth and reset percentage, the wall block and weighted filler blocks.
 * setTempMine checks and previews a placement for a player and records it in the caller's
 * confirmation map, while setMine builds the real mine around a centre block. PlotMine uses the
 * same geometry to find its bounds.
 */
package xyz.lanvenix.spigot.objects;

import com.intellectualcrafters.plot.object.Plot;
import com.plotsquared.bukkit.util.BukkitUtil;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Getter;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.DyeColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.material.MaterialData;

import xyz.lanvenix.spigot.PlotMines;
import xyz.lanvenix.spigot.util.PMinesTL;

public class Tier {
    @Getter private String name;
    @Getter private ItemStack item;
    @Getter private int size, height;
    @Getter private double resetPercentage;

    private MaterialData wallType;
    private Map<MaterialData, Double> blockMap;

    public Tier(String name) {
        // --- Load data from config ---
        this.name = name;
        ConfigurationSection cfg = PlotMines.get().getConfig().getConfigurationSection("tiers." + name);

        // Item
        String[] type = cfg.getString("item.type").split(":");
        try {
            this.item = new ItemStack(Material.getMaterial(type[0].toUpperCase()), 1, Short.parseShort(type[1]));
        } catch (Exception e) {
            this.item = new ItemStack(Material.getMaterial(Integer.parseInt(type[0].toUpperCase())), 1, Short.parseShort(type[1]));
        }

        ItemMeta im = this.item.getItemMeta();
        if(cfg.getBoolean("item.enchanted", false)) {
            im.addItemFlags(ItemFlag.HIDE_ENCHANTS);
            im.addEnchant(Enchantment.DURABILITY, 1, true);
        }

        im.setDisplayName(ChatColor.translateAlternateColorCodes('&', "&r" + cfg.getString("item.name")));
        im.setLore(cfg.getStringList("item.lore").stream()
                .map(s -> ChatColor.translateAlternateColorCodes('&', "&r" + s))
                .collect(Collectors.toList()));
        this.item.setItemMeta(im);

        // Mine
        this.size = cfg.getInt("mine.size");
        // Without a configured height the depth defaults to twice the size, and any value over 100
        // is cut to 100.
        this.height = cfg.getInt("mine.height", this.size * 2);
        if(this.height > 100) this.height = 100;
        this.resetPercentage = cfg.getDouble("mine.resetPercentage");

        // - Wall Type
        type = cfg.getString("mine.walls").split(":");
        try {
            this.wallType = new MaterialData(Material.getMaterial(type[0].toUpperCase()), Byte.parseByte(type[1]));
        } catch (Exception e) {
            this.wallType = new MaterialData(Material.getMaterial(Integer.parseInt(type[0])), Byte.parseByte(type[1]));
        }

        // - Weighted Block Map
        this.blockMap = new HashMap<>();

        // Each entry is a material:data pair, a space, then its weight; weights are relative and
        // need not sum to anything.
        cfg.getStringList("mine.blocks").forEach(s -> {
            String[] sArr = s.split(" ");
            String[] sArr2 = sArr[0].split(":");
            try {
                this.blockMap.put(new MaterialData(Material.getMaterial(sArr2[0].toUpperCase()), Byte.parseByte(sArr2[1])), Double.parseDouble(sArr[1]));
            } catch (Exception e) {
                this.blockMap.put(new MaterialData(Material.getMaterial(Integer.parseInt(sArr2[0])), Byte.parseByte(sArr2[1])), Double.parseDouble(sArr[1]));
            }
        });
    }

    public void giveItem(Player player, int amount) {
        // Cloned so the template keeps its own amount; whatever does not fit in the inventory is
        // dropped at the player's feet.
        ItemStack item = this.item.clone();
        item.setAmount(amount);

        player.getInventory().addItem(item).values()
                .forEach(i -> player.getWorld().dropItem(player.getLocation(), i));
    }

    public void setMine(Location centerBlock) {
        // Block changes run on the main thread.
        Bukkit.getScheduler().runTask(PlotMines.get(), () -> {
            // Places each block at centre plus (x, -y-1, z); the outer ring and the bottom layer
            // get the wall type and every other block draws its own weighted filler, leaving the
            // top open. Size 1 and height 2 give two 3 by 3 filler layers walled in a 5 by 5 area
            // over a solid floor.
            for(int x = -size - 1; x <= size + 1; x++) {
                for(int y = 0; y <= height; y++) {
                    for(int z = -size - 1; z <= size + 1; z++) {
                        Location tmp = centerBlock.clone().add(x, (-y)-1, z);
                        MaterialData data = (x == -size - 1 || x == size + 1 || z == -size - 1 || z == size + 1 || y == height) ? wallType : getWeightedRandom(blockMap.entrySet().stream());
                        tmp.getBlock().setType(data.getItemType());
                        tmp.getBlock().setData(data.getData());
                    }
                }
            }
        });
    }

    public void setTempMine(Player player, Plot plot, Location centerBlock, Map<UUID, PlotMineData> confirmMap) {
        Bukkit.getScheduler().runTask(PlotMines.get(), () -> {
            // ---- Check to make sure nothing would be conflicting. ----

            for(int x = -size - 1; x <= size + 1; x++) { // Loop over the area to check if they can place there.
                for(int z = -size - 1; z <= size + 1; z++) {
                    // Only the layer at the centre's height is tested, walls included; each column
                    // must lie in a plot the player owns or is added to, and no mine's bordered
                    // column may reach it.
                    Location tmp = centerBlock.clone().add(x, 0, z);

                    Plot temp = BukkitUtil.getLocation(tmp).getPlot();

                    if(temp == null || !(temp.isAdded(player.getUniqueId()) || temp.isOwner(player.getUniqueId())) || PlotMines.get().getPlotMineAtWithBorderY(player, tmp) != null) {
                        PMinesTL.PLOTS__CANT.send(player);

                        if(!player.getGameMode().equals(GameMode.CREATIVE)) // Gives back the item.
                            giveItem(player, 1);
                        // Returning ends the task, so no outline is shown and nothing goes into
                        // the confirmation map.
                        return;
                    }
                }
            }

            // ---- Display the mine outline to the player. ----
            for(int x = -size - 1; x <= size + 1; x++) {
                for(int y = 0; y <= height; y++) {
                    for(int z = -size - 1; z <= size + 1; z++) {
                        Location tmp = centerBlock.clone().add(x, (-y)-1, z);

                        if(x == -size - 1 || x == size + 1 || z == -size - 1 || z == size + 1 || y == height) {
                            // sendBlockChange only alters what this player's client shows; the
                            // world keeps its real blocks.
                            player.sendBlockChange(tmp, Material.STAINED_GLASS, DyeColor.LIGHT_BLUE.getData());
                        }
                    }
                }
            }

            // ---- Ask for confirmation ----
            PMinesTL.PLOTS__CONFIRM.send(player);
            confirmMap.put(player.getUniqueId(), new PlotMineData().setLocation(centerBlock).setTier(this));
        });
    }

    // -- Utils --
    /**
     *  Gets entry based on the distribution of weights.
     *
     * @param mapOfWeights Map of the weights
     * @param <E> type of the Entry.
     * @return Entry Key
     */
    public static <E> E getWeightedRandom(Stream<Map.Entry<E, Double>> mapOfWeights) {
        // Gives each entry the key -ln(U)/w, an exponential draw with rate w, and returns the
        // smallest; an entry wins with chance w over the sum of weights, so weights 3 and 1 pick
        // the first three times in four. An empty stream throws IllegalArgumentException.
        return mapOfWeights
                .map(e -> new AbstractMap.SimpleEntry<>(e.getKey(), -Math.log(ThreadLocalRandom.current().nextDouble()) / e.getValue()))
                .min((e0, e1) -> e0.getValue().compareTo(e1.getValue())).orElseThrow(IllegalArgumentException::new)
                .getKey();
    }
}
