// Stand-in for the Paper server (stubs/): written for BetterWereWolf from its calls, not the real Paper API.
package org.bukkit.attribute;

public enum Attribute { MAX_HEALTH }
