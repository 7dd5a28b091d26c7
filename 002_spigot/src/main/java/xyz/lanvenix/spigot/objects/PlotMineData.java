/*
 * Pairs a tier with the location a mine is centred on; each setter returns this, so the pair can
 * be built in one chained expression.
 */
package xyz.lanvenix.spigot.objects;

import org.bukkit.Location;

public class PlotMineData {
    private Tier tier;
    private Location location;

    public Tier getTier() {
        return this.tier;
    }

    public PlotMineData setTier(Tier tier) {
        this.tier = tier;
        return this;
    }

    public Location getLocation() {
        return this.location;
    }

    public PlotMineData setLocation(Location location) {
        this.location = location;
        return this;
    }
}
