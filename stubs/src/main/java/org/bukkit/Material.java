// Stand-in for the Bukkit server API: the materials the plug-ins, their config.yml and README use,
// with legacy numeric ids.
package org.bukkit;

public enum Material {
    AIR(0),
    STONE(1),
    DIRT(3),
    COBBLESTONE(4),
    BEDROCK(7),
    GOLD_ORE(14),
    IRON_ORE(15),
    COAL_ORE(16),
    DIAMOND_ORE(56),
    STAINED_GLASS(95),
    BEACON(138),
    STAINED_GLASS_PANE(160);

    private final int id;

    Material(int id) {
        this.id = id;
    }

    public static Material getMaterial(String name) {
        for (Material material : values()) {
            if (material.name().equals(name)) return material;
        }
        return null;
    }

    public static Material getMaterial(int id) {
        for (Material material : values()) {
            if (material.id == id) return material;
        }
        return null;
    }
}
