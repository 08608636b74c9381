// Stand-in for the Paper server (stubs/): written for BetterWereWolf from its calls, not the real Paper API.
package org.bukkit;

public final class Color {
    private final int alpha, red, green, blue;

    private Color(int alpha, int red, int green, int blue) {
        this.alpha = alpha; this.red = red; this.green = green; this.blue = blue;
    }

    public static Color fromARGB(int alpha, int red, int green, int blue) { return new Color(alpha, red, green, blue); }
    public int getAlpha() { return alpha; }
}
