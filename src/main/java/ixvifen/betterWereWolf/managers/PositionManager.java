package ixvifen.betterWereWolf.managers;

import ixvifen.betterWereWolf.BetterWereWolf;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Saved seats, keyed by the id the host gives them. They are set once per map, so they are kept in
 * positions.yml in the plug-in's data folder and are there again after a restart.
 */
public class PositionManager {

    private final BetterWereWolf plugin;
    private final File fichier;
    private final YamlConfiguration positions;

    public PositionManager(BetterWereWolf plugin) {
        this.plugin = plugin;
        this.fichier = new File(plugin.getDataFolder(), "positions.yml");
        // A missing file loads as an empty configuration, so the first start has no seats.
        this.positions = YamlConfiguration.loadConfiguration(fichier);
    }

    /**
     * Writes one section per id (world, x, y, z, yaw, pitch) and replaces any seat with that id.
     * An id with a dot is split into nested sections by the path separator.
     */
    public void savePosition(String id, Location loc) {
        positions.set(id + ".world", loc.getWorld().getName());
        positions.set(id + ".x", loc.getX());
        positions.set(id + ".y", loc.getY());
        positions.set(id + ".z", loc.getZ());
        // Yaw and pitch are floats; they are stored as doubles and cast back in getPosition.
        positions.set(id + ".yaw", (double) loc.getYaw());
        positions.set(id + ".pitch", (double) loc.getPitch());
        // Every change is written at once, so it is there after a restart.
        sauvegarder();
    }

    /** Returns false when no seat has this id. */
    public boolean removePosition(String id) {
        if (!positions.contains(id)) return false;
        // Null removes the whole section with all six values.
        positions.set(id, null);
        sauvegarder();
        return true;
    }

    public Set<String> getAllIDs() {
        // Top-level keys only, so the seat ids and not their fields.
        return positions.getKeys(false);
    }

    /** Null when no seat has this id. */
    public Location getPosition(String id) {
        if (!positions.contains(id)) return null;
        // Bukkit.getWorld gives null when the named world is not loaded, and the Location then has
        // no world.
        return new Location(Bukkit.getWorld(positions.getString(id + ".world")),
                positions.getDouble(id + ".x"), positions.getDouble(id + ".y"), positions.getDouble(id + ".z"),
                (float) positions.getDouble(id + ".yaw"), (float) positions.getDouble(id + ".pitch"));
    }

    private void sauvegarder() {
        try {
            positions.save(fichier);
        } catch (IOException e) {
            // A failed write is only logged; the change stays in memory and is lost at restart.
            plugin.getLogger().warning("Could not save " + fichier + ": " + e.getMessage());
        }
    }
}
