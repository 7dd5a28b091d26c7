/*
 * Represents one placed mine: an owner, a PlotMineData giving tier and centre location, and the
 * last measured share of mined-out blocks. Every box bound is derived on demand from the centre
 * location and the tier's size and height, so replacing data moves or resizes every check at once.
 * calculateBroken measures the interior off the main thread and, past the tier's reset percentage,
 * schedules reset, which moves players out and refills through Tier.setMine. destroy overwrites
 * the whole walled box with the plugin's fallback block.
 */
package xyz.lanvenix.spigot.objects;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;

import xyz.lanvenix.spigot.PlotMines;
import xyz.lanvenix.spigot.util.PMinesUtil;

public class PlotMine {
    private UUID owner;
    private double percentBroken;
    private PlotMineData data;

    public boolean contains(Location loc) {
        return PMinesUtil.contains(getTop(), getBottom(), loc);
    }

    public boolean containsWithBorder(Location loc) {
        return PMinesUtil.contains(getTopWithBorder(), getBottomWithBorder(), loc);
    }

    /**
     * Stretches the walled box from y 0 to the world's max height, so a column check finds the
     * mine whatever height it sits at.
     */
    public boolean containsWithBorderY(Location loc) {
        Location top = getTopWithBorder().clone();
        top.setY(top.getWorld().getMaxHeight());

        Location bottom = getBottomWithBorder().clone();
        bottom.setY(0D);

        return PMinesUtil.contains(top, bottom, loc);
    }

    /**
     * Interior corner at the low x and z, one block under the centre; with size 2 and centre
     * (100,64,100) it is (98,63,98), and getBottom gives (102,60,102) for height 4, a 5 by 4 by 5
     * interior of 100 blocks.
     */
    public Location getTop() {
        return data.getLocation().clone().subtract(data.getTier().getSize(), 1, data.getTier().getSize());
    }

    /**
     * The WithBorder variants widen each side by one and reach one layer lower, covering the walls
     * and floor that Tier.setMine lays.
     */
    public Location getTopWithBorder() {
        return data.getLocation().clone().subtract(data.getTier().getSize() + 1, 1, data.getTier().getSize() + 1);
    }

    public Location getBottom() {
        return data.getLocation().clone().add(data.getTier().getSize(), -data.getTier().getHeight(), data.getTier().getSize());
    }

    public Location getBottomWithBorder() {
        return data.getLocation().clone().add(data.getTier().getSize() + 1, -data.getTier().getHeight() - 1, data.getTier().getSize() + 1);
    }

    public void destroy() {
        // Runs on the main thread, since it modifies blocks.
        Bukkit.getScheduler().runTask(PlotMines.get(), () -> {
            Location[] sorted = PMinesUtil.sorted(getTopWithBorder(), getBottomWithBorder());
            Location l1 = sorted[0], l2 = sorted[1];

            // The loops run from sorted[0] up to sorted[1] inclusive, so they rely on it holding
            // the lower coordinate on each axis.
            for(int x = l1.getBlockX(); x <= l2.getBlockX(); x++ ) {
                for(int z = l1.getBlockZ(); z <= l2.getBlockZ(); z++ ) {
                    for(int y = l1.getBlockY(); y <= l2.getBlockY(); y++ ) {
                        Block at = l1.getWorld().getBlockAt(x, y, z);
                        at.setType(PlotMines.get().getFallback().getItemType());
                        at.setData(PlotMines.get().getFallback().getData());
                    }
                }
            }
        });
    }

    public void calculateBroken() {
        // Block counting runs off the main thread and the reset is handed back to it; only the
        // interior is counted, so walls and floor never add to the broken share.
        Bukkit.getScheduler().runTaskAsynchronously(PlotMines.get(), () -> {
            int total = 0, broken = 0;
            Location[] sorted = PMinesUtil.sorted(getTop(), getBottom());
            Location l1 = sorted[0], l2 = sorted[1];

            for(int x = l1.getBlockX(); x <= l2.getBlockX(); x++ ) {
                for(int z = l1.getBlockZ(); z <= l2.getBlockZ(); z++ ) {
                    for(int y = l1.getBlockY(); y <= l2.getBlockY(); y++ ) {
                        if(l1.getWorld().getBlockAt(x, y, z).getType().equals(Material.AIR))
                            broken++;
                        total++;
                    }
                }
            }

            // With 100 interior blocks of which 60 are air this stores 60.0, compared against the
            // tier's percentage on a 0 to 100 scale.
            this.percentBroken = (broken / (double)total) * 100;

            if(this.percentBroken >= data.getTier().getResetPercentage())
                Bukkit.getScheduler().runTask(PlotMines.get(), this::reset);
        });
    }


    public void reset() {
        // Only players inside the interior are moved, to the centre location above the mine, and
        // this happens before the refill task that setMine queues.
        Bukkit.getOnlinePlayers().stream()
                .filter(player -> contains(player.getLocation()))
                .forEach(player -> player.teleport(data.getLocation()));

        data.getTier().setMine(data.getLocation());
    }

    public PlotMineData getData() {
        return this.data;
    }

    public UUID getOwner() {
        return this.owner;
    }

    public PlotMine setOwner(UUID owner) {
        this.owner = owner;
        return this;
    }

    public double getPercentBroken() {
        return this.percentBroken;
    }

    public PlotMine setData(PlotMineData data) {
        this.data = data;
        return this;
    }
}
