// Stand-in for the plots plug-in's API: each world is cut into 40 x 40 squares from x 0, z 0; the
// first 32 x 32 blocks of each square are a plot, the rest is road.
package com.intellectualcrafters.plot.api;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.intellectualcrafters.plot.object.Plot;

import org.bukkit.Location;

public class PlotAPI {

    private static final Map<List<Object>, Plot> PLOTS = new HashMap<>();

    /** The same Plot object each time for one plot; null on a road. */
    public Plot getPlot(Location location) {
        int x = location.getBlockX(), z = location.getBlockZ();
        if (Math.floorMod(x, 40) >= 32 || Math.floorMod(z, 40) >= 32) return null;
        return PLOTS.computeIfAbsent(Arrays.asList(location.getWorld(), Math.floorDiv(x, 40), Math.floorDiv(z, 40)), key -> new Plot());
    }
}
