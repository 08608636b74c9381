// Stand-in for the Paper server (stubs/): written for BetterWereWolf from its calls, not the real Paper API.
package org.bukkit.inventory;

import org.bukkit.Material;

/** Slots 0-8 are the hotbar, 9-35 the storage; one hotbar slot is held. */
public class PlayerInventory extends Inventory {
    private int heldSlot;

    public PlayerInventory() { super(41, "Inventory"); }

    public int getHeldItemSlot() { return heldSlot; }
    public void setHeldItemSlot(int slot) { this.heldSlot = slot; }

    /** Never null: an empty hand holds AIR. */
    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(heldSlot);
        return item != null ? item : new ItemStack(Material.AIR);
    }
}
