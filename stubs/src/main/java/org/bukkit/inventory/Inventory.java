// Stand-in for the Paper server (stubs/): written for BetterWereWolf from its calls, not the real Paper API.
package org.bukkit.inventory;

import java.util.Arrays;
import org.bukkit.Material;

/** A chest of slots with the title it was created with. */
public class Inventory {
    private final String title;
    private final ItemStack[] slots;

    public Inventory(int size, String title) {
        this.title = title; this.slots = new ItemStack[size];
    }

    public String getTitle() { return title; }
    public int getSize() { return slots.length; }
    public ItemStack getItem(int slot) { return slots[slot]; }
    public void setItem(int slot, ItemStack item) { slots[slot] = item == null || item.getType() == Material.AIR ? null : item; }
    public void clear() { Arrays.fill(slots, null); }

    /** Puts each item in the first empty slot; items that find none are left out, as in Bukkit. */
    public void addItem(ItemStack... items) {
        // Returns no leftovers, unlike Bukkit, whose addItem returns a map of them.
        for (ItemStack item : items) {
            for (int i = 0; i < slots.length; i++) {
                if (slots[i] == null) { slots[i] = item; break; }
            }
        }
    }

    public void remove(Material type) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null && slots[i].getType() == type) slots[i] = null;
        }
    }
}
