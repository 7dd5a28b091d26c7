// Stand-in for the Bukkit server API: one block of a world.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.material.MaterialData;

public class Block {

    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() {
        return world.getData(x, y, z).getItemType();
    }

    public void setType(Material type) {
        world.setData(x, y, z, new MaterialData(type, (byte) 0));
    }

    public void setData(byte data) {
        world.setData(x, y, z, new MaterialData(getType(), data));
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }
}
