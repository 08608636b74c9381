// Stand-in for the Paper server (stubs/): written for BetterWereWolf from its calls, not the real Paper API.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

public abstract class Entity {
    private final UUID uuid;
    protected Location location;
    private boolean dead;

    protected Entity(UUID uuid, Location location) { this.uuid = uuid; this.location = location; }

    public UUID getUniqueId() { return uuid; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }

    /** Moves the entity at once; a teleport fires no PlayerMoveEvent, as in Bukkit. */
    public boolean teleport(Location to) { location = to.clone(); return true; }

    public void remove() { dead = true; Bukkit.getServer().removeEntity(this); }
    public boolean isDead() { return dead; }
}
