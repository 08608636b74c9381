// Stand-in for the Paper server (stubs/): written for BetterWereWolf from its calls, not the real Paper API.
package org.bukkit.scoreboard;

public enum DisplaySlot { SIDEBAR, BELOW_NAME }
