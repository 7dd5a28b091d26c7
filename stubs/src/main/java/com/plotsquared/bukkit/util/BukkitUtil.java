// Stand-in for the plots plug-in's API: turns a server location into a plots location.
package com.plotsquared.bukkit.util;

import com.intellectualcrafters.plot.object.Location;

public class BukkitUtil {

    public static Location getLocation(org.bukkit.Location location) {
        return new Location(location);
    }
}
