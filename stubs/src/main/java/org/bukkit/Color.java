// Stand-in for the Paper server (stubs/): written for BetterWereWolf from its calls, not the real Paper API.
package org.bukkit;

public final class Color {
    private Color() { }

    /**
     * All channels are dropped here; Bukkit keeps them and rejects values outside 0 to 255.
     */
    public static Color fromARGB(int alpha, int red, int green, int blue) { return new Color(); }
}
