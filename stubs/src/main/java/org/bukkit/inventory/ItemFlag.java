// Stand-in for the Paper server (stubs/): written for BetterWereWolf from its calls, not the real Paper API.
package org.bukkit.inventory;

public enum ItemFlag { HIDE_ENCHANTS }
