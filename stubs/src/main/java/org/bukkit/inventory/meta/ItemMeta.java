// Stand-in for the Paper server (stubs/): written for BetterWereWolf from its calls, not the real Paper API.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta {
    protected String displayName;
    protected List<String> lore;
    protected Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    protected Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    protected PersistentDataContainer data = new PersistentDataContainer();

    public String getDisplayName() { return displayName; }
    public void setDisplayName(String name) { this.displayName = name; }
    public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
    public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }
    /**
     * ignoreLimit is ignored here and true is always returned; Bukkit returns false for a level
     * outside the enchantment's range unless ignoreLimit is set.
     */
    public boolean addEnchant(Enchantment e, int level, boolean ignoreLimit) { enchants.put(e, level); return true; }
    public void addItemFlags(ItemFlag... f) { flags.addAll(List.of(f)); }
    public PersistentDataContainer getPersistentDataContainer() { return data; }

    public ItemMeta copy() { return copyInto(new ItemMeta()); }

    protected <M extends ItemMeta> M copyInto(M m) {
        m.displayName = displayName;
        m.lore = lore == null ? null : new ArrayList<>(lore);
        m.enchants = new LinkedHashMap<>(enchants);
        m.flags = EnumSet.copyOf(flags.isEmpty() ? EnumSet.noneOf(ItemFlag.class) : flags);
        m.data = data.copy();
        return m;
    }
}
