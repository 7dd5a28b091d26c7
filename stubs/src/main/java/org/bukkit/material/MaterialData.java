// Stand-in for the Bukkit server API: a material with its legacy data byte.
package org.bukkit.material;

import org.bukkit.Material;

public class MaterialData {

    private final Material type;
    private final byte data;

    public MaterialData(Material type, byte data) {
        if (type == null) throw new IllegalArgumentException("Material cannot be null");
        this.type = type;
        this.data = data;
    }

    public Material getItemType() {
        return type;
    }

    public byte getData() {
        return data;
    }

    @Override
    public String toString() {
        return type + ":" + data;
    }
}
