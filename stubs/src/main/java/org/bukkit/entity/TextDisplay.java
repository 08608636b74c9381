// Stand-in for the Paper server (stubs/): written for BetterWereWolf from its calls, not the real Paper API.
package org.bukkit.entity;

import net.kyori.adventure.text.Component;
import org.bukkit.Location;

/** A floating text; players' state shows the texts floating just over their heads. */
public class TextDisplay extends Display {
    private Component text = Component.empty();

    public TextDisplay(Location location) { super(location); }

    public Component text() { return text; }
    public void text(Component text) { this.text = text; }
}
