// Stand-in for the Paper server (stubs/): written for BetterWereWolf from its calls, not the real Paper API.
package org.bukkit.enchantments;

public final class Enchantment {
    public static final Enchantment AQUA_AFFINITY = new Enchantment("AQUA_AFFINITY");
    public static final Enchantment POWER = new Enchantment("POWER");

    private final String name;

    private Enchantment(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
