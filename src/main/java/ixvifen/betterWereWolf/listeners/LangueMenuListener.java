/*
 * Handles language selection. creerItemPlanete builds a named head; right-clicking it as chef
 * outside a game opens a menu with one head per Language value; clicking a head reads the language
 * code stored in its persistent data and reloads the plugin's Lang. The item is recognized by its
 * display name, the menu by INV_TITLE and the chosen entry by the keyLang tag, so each of these
 * must match between where it is written and where it is read.
 */
package ixvifen.betterWereWolf.listeners;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;

import java.util.List;
import java.util.UUID;

import ixvifen.betterWereWolf.BetterWereWolf;
import ixvifen.betterWereWolf.lang.Lang;
import ixvifen.betterWereWolf.lang.Language;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataType;

public class LangueMenuListener implements Listener {

    /**
     * onMenuClick recognizes the menu by this exact title, so any open view with this title is
     * handled as the language menu.
     */
    public static final String INV_TITLE = "§8🌍 Language / Langue";

    // Texture custom de la planète
    private static final String PLANETE_TEXTURE =
            "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQu"
                    + "bmV0L3RleHR1cmUvNTU3N2M0ZGUxZjUxYTcwNzIyMDIzZTg1NmI1NDNjZDU3MGYxZDBl"
                    + "ZTZiOWQxNjdiNTkwMjhjZTFiYzkyZTQ1OCJ9fX0=";

    private final BetterWereWolf plugin;
    /**
     * Key written on each menu head in ouvrirMenu and read back in onMenuClick; both sides must
     * use this same key.
     */
    private final NamespacedKey keyLang;

    public LangueMenuListener(BetterWereWolf plugin) {
        this.plugin  = plugin;
        this.keyLang = new NamespacedKey(plugin, "langue_code");
    }

    // -------------------------------------------------------------------------
    // Item planète
    // -------------------------------------------------------------------------
    public ItemStack creerItemPlanete() {
        ItemStack item = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) item.getItemMeta();
        // Each head gets a fresh profile under a random UUID that carries only the textures
        // property.
        PlayerProfile profile = Bukkit.createProfile(UUID.randomUUID());
        profile.setProperty(new ProfileProperty("textures", PLANETE_TEXTURE));
        meta.setPlayerProfile(profile);
        // onInteract compares the held item against this exact string; changing one without the
        // other stops the head from opening the menu.
        meta.setDisplayName("§a🌍 Language / Langue");
        meta.setLore(List.of(
                "§7Click to choose the language.",
                "§7Cliquez pour choisir la langue."
        ));
        item.setItemMeta(meta);
        return item;
    }

    // -------------------------------------------------------------------------
    // Clic droit → ouvrir le menu (hors partie, chef uniquement)
    // -------------------------------------------------------------------------
    @EventHandler
    public void onInteract(PlayerInteractEvent e) {
        // Only right-clicks on air or on a block count; left-clicks fall through to the other
        // listeners.
        if (e.getAction() != Action.RIGHT_CLICK_AIR && e.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        Player p = e.getPlayer();

        // The main-hand item is read directly instead of the event's item.
        ItemStack item = p.getInventory().getItemInMainHand();
        if (item.getType() != Material.PLAYER_HEAD
                || item.getItemMeta() == null
                || !"§a🌍 Language / Langue".equals(item.getItemMeta().getDisplayName())) return;

        // The in-game check comes before the chef check, so any player gets the message during a
        // game, while a non-chef outside a game gets no feedback.
        if (plugin.getGameManager().isPartieEnCours()) {
            p.sendMessage(plugin.getLang().t(Lang.LANGUE_EN_COURS_PARTIE));
            return;
        }
        if (!p.getUniqueId().equals(plugin.getGameManager().getChef())) return;

        // Cancelling stops the default use of the head, such as placing it as a block.
        e.setCancelled(true);
        ouvrirMenu(p);
    }

    // -------------------------------------------------------------------------
    // Ouvre le menu listant les langues disponibles
    // -------------------------------------------------------------------------
    private void ouvrirMenu(Player p) {
        Language[] langues = Language.values();
        // The size is rounded up to a whole number of 9-slot rows, at least one: 2 languages give
        // ceil(0.22)·9 = 9, and 10 languages give ceil(1.11)·9 = 18.
        int taille = Math.max(9, (int) Math.ceil(langues.length / 9.0) * 9);
        Inventory inv = Bukkit.createInventory(null, taille, INV_TITLE);

        for (int i = 0; i < langues.length; i++) {
            Language lang = langues[i];
            ItemStack head = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta meta = (SkullMeta) head.getItemMeta();
            PlayerProfile profile = Bukkit.createProfile(UUID.randomUUID());
            profile.setProperty(new ProfileProperty("textures", lang.getTextureValue()));
            meta.setPlayerProfile(profile);

            boolean estActuelle = plugin.getLang().getCurrentLanguage() == lang;
            meta.setDisplayName((estActuelle ? "§a✔ " : "§7") + lang.getDisplayName());
            if (estActuelle) {
                meta.setLore(List.of("§a(current / actuelle)"));
                // Effet brillant sur la langue actuellement active
                meta.addEnchant(Enchantment.AQUA_AFFINITY, 1, true);
                meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
            }

            // Tag le code langue dans le PDC de chaque tête de menu
            meta.getPersistentDataContainer().set(keyLang, PersistentDataType.STRING, lang.name());
            head.setItemMeta(meta);

            // Heads fill slots from 0 in Language.values() order.
            inv.setItem(i, head);
        }

        p.openInventory(inv);
    }

    // -------------------------------------------------------------------------
    // Clic dans le menu → rechargement instantané
    // -------------------------------------------------------------------------
    @EventHandler
    public void onMenuClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player chef)) return;
        if (!e.getView().getTitle().equals(INV_TITLE)) return;

        // The click is cancelled before any other check, so no item can be moved in this view even
        // on empty or untagged slots.
        e.setCancelled(true);
        if (e.getCurrentItem() == null || e.getCurrentItem().getItemMeta() == null) return;

        String langCode = e.getCurrentItem().getItemMeta()
                .getPersistentDataContainer().get(keyLang, PersistentDataType.STRING);
        // Untagged items, such as those in the player's own inventory shown below the menu, stop
        // here after the click has been cancelled.
        if (langCode == null) return;

        Language choisie;
        try {
            // valueOf throws IllegalArgumentException for a stored code that names no current
            // constant; the click is then ignored.
            choisie = Language.valueOf(langCode);
        } catch (IllegalArgumentException ex) {
            return;
        }

        Language actuelle = plugin.getLang().getCurrentLanguage();
        // Choosing the active language only sends a notice and closes the menu, with no reload.
        if (actuelle == choisie) {
            chef.sendMessage(plugin.getLang().t(Lang.LANGUE_DEJA_CHOISIE,
                    "langue", choisie.getDisplayName()));
            chef.closeInventory();
            return;
        }

        // Loading comes before the confirmation, so Lang.LANGUE_CHOISIE is looked up in the newly
        // chosen language.
        plugin.getLang().load(choisie);
        chef.closeInventory();

        // Confirmation dans la nouvelle langue
        chef.sendMessage(plugin.getLang().t(Lang.LANGUE_CHOISIE,
                "langue", choisie.getDisplayName()));
    }
}
