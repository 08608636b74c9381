// Stand-in for the Paper server (stubs/): written for BetterWereWolf from its calls, not the real Paper API.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;

/** An open chest (top) over the player's own inventory (bottom); raw slots count the top first. */
public class InventoryView {
    private final Player player;
    private final Inventory top;
    private final Inventory bottom;

    public InventoryView(Player player, Inventory top, Inventory bottom) {
        this.player = player; this.top = top; this.bottom = bottom;
    }

    public String getTitle() { return top == bottom ? "Crafting" : top.getTitle(); }
    public Inventory getTopInventory() { return top; }
    public HumanEntity getPlayer() { return player; }

    /** The inventory a raw slot falls in, or null outside both. */
    public Inventory getInventory(int rawSlot) {
        if (rawSlot < 0) return null;
        if (rawSlot < top.getSize()) return top;
        return rawSlot < top.getSize() + 36 ? bottom : null;
    }

    /** The slot within getInventory(rawSlot): below the chest come storage 9-35, then the hotbar 0-8. */
    public int convertSlot(int rawSlot) {
        if (rawSlot < top.getSize()) return rawSlot;
        int i = rawSlot - top.getSize();
        return i < 27 ? i + 9 : i - 27;
    }
}
