// Stand-in for the Paper server (stubs/): written for BetterWereWolf from its calls, not the real Paper API.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;

public abstract class HumanEntity extends Entity {
    protected HumanEntity(UUID uuid, Location location) { super(uuid, location); }
}
