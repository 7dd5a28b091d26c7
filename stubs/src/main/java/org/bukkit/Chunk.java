// Stand-in for the Bukkit server API: a chunk's position (16 x 16 columns).
package org.bukkit;

public class Chunk {

    private final int x, z;

    public Chunk(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }
}
