// Stand-in for the plots plug-in's API: a location as the plots plug-in sees it.
package com.intellectualcrafters.plot.object;

import com.intellectualcrafters.plot.api.PlotAPI;

public class Location {

    private final org.bukkit.Location location;

    public Location(org.bukkit.Location location) {
        this.location = location;
    }

    public Plot getPlot() {
        return new PlotAPI().getPlot(location);
    }
}
