// Stand-in for the Paper server (stubs/): written for BetterWereWolf from its calls, not the real Paper API.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Color;
import org.bukkit.Location;

public abstract class Display extends Entity {
    public enum Billboard { FIXED, CENTER }

    private Billboard billboard = Billboard.FIXED;

    protected Display(Location location) { super(UUID.randomUUID(), location); }

    public void setBillboard(Billboard billboard) { this.billboard = billboard; }
    /**
     * Ignored here, while Paper keeps these three settings.
     */
    public void setShadowed(boolean shadowed) { }
    public void setPersistent(boolean persistent) { }
    public void setBackgroundColor(Color color) { }
}
