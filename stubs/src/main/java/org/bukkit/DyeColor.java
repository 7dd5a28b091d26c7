// Stand-in for the Bukkit server API: dye colours with their wool data bytes.
package org.bukkit;

public enum DyeColor {
    LIGHT_BLUE(3),
    LIME(5),
    RED(14),
    BLACK(15);

    private final byte data;

    DyeColor(int data) {
        this.data = (byte) data;
    }

    public byte getData() {
        return data;
    }
}
