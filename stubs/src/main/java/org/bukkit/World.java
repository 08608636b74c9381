// Stand-in for the Paper server (stubs/): written for BetterWereWolf from its calls, not the real Paper API.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.TextDisplay;

/** A flat world: stone below y 64, air above, plus the blocks players changed; a clock; entities. */
public class World {
    private final String name;
    private long time;
    private final Map<String, Material> blocks = new HashMap<>();

    public World(String name) { this.name = name; }

    public String getName() { return name; }
    public void setTime(long time) { this.time = ((time % 24000) + 24000) % 24000; }

    /** Advances the clock by one tick, as a running server does. */
    public void tick() { setTime(time + 1); }

    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }

    public Material typeAt(int x, int y, int z) {
        return blocks.getOrDefault(x + "," + y + "," + z, y < 64 ? Material.STONE : Material.AIR);
    }

    public void setTypeAt(int x, int y, int z, Material type) { blocks.put(x + "," + y + "," + z, type); }

    /** Only TextDisplay is spawned by the plug-in; the consumer sets it up before it joins the world. */
    public <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> setup) {
        if (clazz != TextDisplay.class) throw new UnsupportedOperationException("stand-in spawns TextDisplay only");
        T entity = clazz.cast(new TextDisplay(location.clone()));
        setup.accept(entity);
        Bukkit.getServer().addEntity(entity);
        return entity;
    }
}
