// Stand-in for the Bukkit server API: a flat world, DIRT at y 64 and below and AIR above it
// until changed.
package org.bukkit;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.material.MaterialData;

public class World {

    private final String name;
    private final Map<List<Integer>, MaterialData> blocks = new HashMap<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getMaxHeight() {
        return 256;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public MaterialData getData(int x, int y, int z) {
        return blocks.getOrDefault(Arrays.asList(x, y, z), new MaterialData(y <= 64 ? Material.DIRT : Material.AIR, (byte) 0));
    }

    public void setData(int x, int y, int z, MaterialData data) {
        blocks.put(Arrays.asList(x, y, z), data);
    }

    public void dropItem(Location location, ItemStack item) {
        Bukkit.getServer().print("* dropped " + item + " at " + location);
    }

    /** Players' clients forget the blocks that sendBlockChange showed them in this chunk. */
    public void refreshChunk(int x, int z) {
        for (Player player : Bukkit.getOnlinePlayers()) {
            player.shown.keySet().removeIf(key -> key.get(0) >> 4 == x && key.get(2) >> 4 == z);
        }
    }
}
