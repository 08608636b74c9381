// Stand-in for the Paper server (stubs/): written for BetterWereWolf from its calls, not the real Paper API.
package org.bukkit.inventory.meta;

import com.destroystokyo.paper.profile.PlayerProfile;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class SkullMeta extends ItemMeta {
    private PlayerProfile profile;

    public void setPlayerProfile(PlayerProfile profile) { this.profile = profile; }

    /**
     * A null owner throws here; Bukkit clears the owner.
     */
    public boolean setOwningPlayer(OfflinePlayer owner) {
        profile = new PlayerProfile(owner.getUniqueId(), owner.getName());
        return true;
    }

    /** The head's owner, looked up by the profile's UUID; null for a head with no owner. */
    public OfflinePlayer getOwningPlayer() {
        return profile == null || profile.getId() == null ? null : Bukkit.getOfflinePlayer(profile.getId());
    }

    @Override public SkullMeta copy() {
        SkullMeta m = copyInto(new SkullMeta());
        m.profile = profile == null ? null : profile.copy();
        return m;
    }
}
