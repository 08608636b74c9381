// Stand-in for the Paper server (stubs/): written for BetterWereWolf from its calls, not the real Paper API.
package org.bukkit.entity;

import com.destroystokyo.paper.profile.PlayerProfile;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Scoreboard;

/** A connected player. What he is sent is printed by the server as "NAME> text". */
public class Player extends HumanEntity implements CommandSender, OfflinePlayer {
    private static final double EYE_HEIGHT = 1.62;

    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private final Set<UUID> hidden = new HashSet<>();
    private final AttributeInstance maxHealth = new AttributeInstance(20.0);
    private InventoryView openView;
    private Scoreboard scoreboard;
    private PlayerProfile profile;
    private boolean online = true;
    private double health = 20.0;
    private int foodLevel = 20;
    private float saturation = 5f;
    private int level;
    private float exp;
    private float walkSpeed = 0.2f;

    public Player(UUID uuid, String name, Location location) {
        super(uuid, location);
        this.name = name;
        this.profile = new PlayerProfile(uuid, name);
        this.scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();
    }

    @Override public String getName() { return name; }
    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }

    @Override public void sendMessage(String message) { Bukkit.getServer().print(name + "> " + message); }

    /** A chat component prints as its plain text, followed by the command its click runs. */
    public void sendMessage(Component message) {
        ClickEvent click = message.clickEvent();
        String suffix = click != null && click.action() == ClickEvent.Action.RUN_COMMAND ? "  [click: " + click.value() + "]" : "";
        sendMessage(PlainTextComponentSerializer.plainText().serialize(message) + suffix);
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        // The title is printed as a chat line in this stub, unlike Bukkit, which shows it on
        // screen; the fade and stay times are ignored.
        sendMessage("[title] " + title + " | " + subtitle);
    }

    public Location getEyeLocation() { return getLocation().add(0, EYE_HEIGHT, 0); }

    /** The stand-in world has no walls: anyone in the same world is in sight. */
    public boolean hasLineOfSight(Entity other) { return other.getWorld() == getWorld(); }

    public double getHealth() { return health; }
    /**
     * A value outside 0 to the maximum health is clamped in this stub, unlike Bukkit, which throws
     * IllegalArgumentException.
     */
    public void setHealth(double health) { this.health = Math.max(0, Math.min(health, maxHealth.getValue())); }
    public AttributeInstance getAttribute(Attribute attribute) { return attribute == Attribute.MAX_HEALTH ? maxHealth : null; }
    public int getFoodLevel() { return foodLevel; }
    public void setFoodLevel(int foodLevel) { this.foodLevel = foodLevel; }
    public float getSaturation() { return saturation; }
    public void setSaturation(float saturation) { this.saturation = saturation; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public float getExp() { return exp; }
    public void setExp(float exp) { this.exp = exp; }
    public float getWalkSpeed() { return walkSpeed; }
    /**
     * Any speed is stored in this stub, unlike Bukkit, which throws IllegalArgumentException for a
     * speed outside -1 to 1.
     */
    public void setWalkSpeed(float walkSpeed) { this.walkSpeed = walkSpeed; }

    public boolean addPotionEffect(PotionEffect effect) { effects.put(effect.getType(), effect); return true; }
    public void removePotionEffect(PotionEffectType type) { effects.remove(type); }
    public Collection<PotionEffect> getActivePotionEffects() { return effects.values(); }

    /** One tick of effect time: effects run out unless they were given for Integer.MAX_VALUE ticks. */
    public void tickEffects() {
        effects.replaceAll((t, e) -> e.getDuration() == Integer.MAX_VALUE ? e : e.withDuration(e.getDuration() - 1));
        effects.values().removeIf(e -> e.getDuration() <= 0);
    }

    public PlayerInventory getInventory() { return inventory; }

    /** The view of the open chest, or the player's own inventory when none is open. */
    public InventoryView getOpenInventory() { return openView != null ? openView : new InventoryView(this, inventory, inventory); }
    public boolean hasOpenChest() { return openView != null; }

    public InventoryView openInventory(Inventory top) {
        if (openView != null) closeInventory();
        openView = new InventoryView(this, top, inventory);
        Bukkit.getServer().printInventory(this, top);
        return openView;
    }

    public void closeInventory() {
        InventoryView view = openView;
        if (view == null) return;
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(view));
        if (openView == view) openView = null;
        sendMessage("[close] " + view.getTitle());
    }

    public Scoreboard getScoreboard() { return scoreboard; }
    public void setScoreboard(Scoreboard scoreboard) { this.scoreboard = scoreboard; }

    /** A copy, as Paper gives, so editing it changes nothing until setPlayerProfile. */
    public PlayerProfile getPlayerProfile() { return profile.copy(); }
    public void setPlayerProfile(PlayerProfile profile) { this.profile = profile.copy(); }

    /**
     * The plugin argument is ignored in this stub, so one showPlayer undoes any hide, unlike
     * Bukkit, where a player hidden by several plugins stays hidden until each of them shows him
     * again.
     */
    public void hidePlayer(Plugin plugin, Player other) { hidden.add(other.getUniqueId()); }
    public void showPlayer(Plugin plugin, Player other) { hidden.remove(other.getUniqueId()); }
    public boolean canSee(Player other) { return !hidden.contains(other.getUniqueId()); }
}
