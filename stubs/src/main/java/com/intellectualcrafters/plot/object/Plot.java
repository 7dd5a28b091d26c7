// Stand-in for the plots plug-in's API: a plot with its owner and the players added to it.
package com.intellectualcrafters.plot.object;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class Plot {

    private UUID owner;
    private final Set<UUID> added = new HashSet<>();

    public boolean isOwner(UUID uuid) {
        return uuid.equals(owner);
    }

    /** The owner counts as added. */
    public boolean isAdded(UUID uuid) {
        return isOwner(uuid) || added.contains(uuid);
    }

    /** Gives the plot to this player if it has no owner yet. */
    public boolean claim(UUID uuid) {
        if (owner != null) return false;
        owner = uuid;
        return true;
    }

    public void addMember(UUID uuid) {
        added.add(uuid);
    }
}
