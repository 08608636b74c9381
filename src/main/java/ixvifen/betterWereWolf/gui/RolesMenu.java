/*
 * Shows a 54-slot picker where a player sets how many of each registered role the game will use.
 * Edits go to a private copy of the game manager's selection and reach it only through the emerald
 * validate button; the sign returns to ConfigMenu without saving. Each role item carries the
 * role's internal name in its persistent data, so clicks are resolved through RoleRegistry rather
 * than through translated text. As in ConfigMenu, each instance listens while it exists and
 * unregisters when its inventory closes.
 */
package ixvifen.betterWereWolf.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ixvifen.betterWereWolf.BetterWereWolf;
import ixvifen.betterWereWolf.lang.Lang;
import ixvifen.betterWereWolf.managers.GameManager;
import ixvifen.betterWereWolf.roles.Role;
import ixvifen.betterWereWolf.roles.RoleRegistry;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class RolesMenu implements Listener {

    public static String getTitle(BetterWereWolf plugin) { return plugin.getLang().t(Lang.ROLES_MENU_TITRE); }

    /**
     * The inner 4×7 block of the 6×9 grid, leaving a border: slot = row × 9 + col, so row 1 col 1
     * is 10 and row 4 col 7 is 43, 28 slots in all.
     */
    private static final List<Integer> VALID_SLOTS = new ArrayList<>();

    static {
        for (int row = 1; row <= 4; row++) {
            for (int col = 1; col <= 7; col++) {
                VALID_SLOTS.add(row * 9 + col);
            }
        }
    }

    /**
     * These are the first slots of rows 1 and 2 in VALID_SLOTS, so both wolves stay in the left
     * column whatever order the registry gives.
     */
    private static final int SLOT_LOUP_GAROU = 10;
    private static final int SLOT_LOUP_BLANC = 19;

    private final Player player;
    private final BetterWereWolf plugin;
    private final GameManager gm;
    private final Inventory inv;
    private final Map<String, Integer> selectedRoles;
    private final NamespacedKey roleKey;

    public RolesMenu(Player player, BetterWereWolf plugin) {
        this.player = player;
        this.plugin = plugin;
        this.gm = plugin.getGameManager();

        // POINT CLÉ : On copie la map actuelle de gm sans modifier l'originale
        this.selectedRoles = new HashMap<>(gm.getSelectedRoles());

        this.inv = Bukkit.createInventory(null, 54, getTitle(plugin));
        // Each menu builds the same key again; it only has to match between placeRole writing it
        // and onClick reading it.
        this.roleKey = new NamespacedKey(plugin, "role_nom_interne");

        Bukkit.getPluginManager().registerEvents(this, plugin);
        loadMenu();
    }

    public void open() {
        player.openInventory(inv);
    }

    private void loadMenu() {

        inv.clear();

        // Calcul en cours des rôles sélectionnés
        int totalActuel = selectedRoles.values().stream().mapToInt(i -> i).sum();
        int max = gm.getMaxPlayers();

        // Compteur (Slot 4)
        ItemStack compteur = new ItemStack(Material.PLAYER_HEAD);
        ItemMeta metaCompteur = compteur.getItemMeta();
        metaCompteur.setDisplayName(plugin.getLang().t(Lang.ROLES_MENU_COMPTEUR, "actuel", String.valueOf(totalActuel), "max", String.valueOf(max)));
        // With max 8 and 5 roles chosen, the lore shows the missing text with nb = 3; it switches
        // to the OK line only at exactly 8.
        metaCompteur.setLore(Arrays.asList(
                totalActuel == max
                ? plugin.getLang().t(Lang.ROLES_MENU_COMPTEUR_OK)
                : plugin.getLang().t(Lang.ROLES_MENU_COMPTEUR_MANQUE, "nb", String.valueOf(max - totalActuel))
        ));
        compteur.setItemMeta(metaCompteur);
        inv.setItem(4, compteur);

        // Loup-Garou et Loup Blanc fixés aux slots de la première colonne
        Role loupGarou = RoleRegistry.get("Loup-Garou");
        Role loupBlanc = RoleRegistry.get("Loup Blanc");
        if (loupGarou != null) placeRole(loupGarou, SLOT_LOUP_GAROU);
        if (loupBlanc != null) placeRole(loupBlanc, SLOT_LOUP_BLANC);

        // On place tous les autres rôles dans les slots restants
        List<Integer> remainingSlots = new ArrayList<>(VALID_SLOTS);
        remainingSlots.remove(Integer.valueOf(SLOT_LOUP_GAROU));
        remainingSlots.remove(Integer.valueOf(SLOT_LOUP_BLANC));

        int slotIdx = 0;
        for (Role role : RoleRegistry.getAll().values()) {
            if (role == loupGarou || role == loupBlanc) continue; // Déjà placés
            // Only 26 slots remain after the two wolves, so further roles from the registry are
            // not shown.
            if (slotIdx >= remainingSlots.size()) break;
            placeRole(role, remainingSlots.get(slotIdx++));
        }

        // Bouton retour (Ligne 5, colonne 0)
        ItemStack retour = new ItemStack(Material.OAK_SIGN);
        ItemMeta metaRetour = retour.getItemMeta();
        metaRetour.setDisplayName(plugin.getLang().t(Lang.MENU_RETOUR));
        retour.setItemMeta(metaRetour);
        inv.setItem(45, retour);

        // Valider la sélection (Ligne 5, colonne 8)
        ItemStack valider = new ItemStack(Material.EMERALD_BLOCK);
        ItemMeta metaValider = valider.getItemMeta();
        metaValider.setDisplayName(plugin.getLang().t(Lang.ROLES_MENU_VALIDER));
        valider.setItemMeta(metaValider);
        inv.setItem(53, valider);
    }

    /** Place un rôle dans un slot spécifique de l'inventaire. */
    private void placeRole(Role role, int slot) {
        ItemStack item = new ItemStack(role.getItemMaterial());
        ItemMeta meta = item.getItemMeta();

        // nom affiché
        meta.setDisplayName("§a" + RoleRegistry.getNomTraduit(role.getNom()));

        int count = selectedRoles.getOrDefault(role.getNom(), 0);

        // construction manuelle de la lore
        List<String> lore = new ArrayList<>();
        lore.add(plugin.getLang().t(Lang.ROLES_MENU_SELECTIONNES, "nb", String.valueOf(count)));
        lore.add(plugin.getLang().t(Lang.ROLES_MENU_CLICS));
        lore.add("");
        lore.add(plugin.getLang().t(Lang.ROLES_MENU_CAMP, "camp", role.getCamp().name()));
        lore.add(plugin.getLang().t(Lang.ROLES_MENU_VICTOIRE, "victoire", role.getGagneAvec().name()));
        lore.add(plugin.getLang().t(Lang.ROLES_MENU_NUIT, "nuit", plugin.getLang().t(role.isJoueLaNuit() ? Lang.OUI : Lang.NON)));
        lore.add(plugin.getLang().t(Lang.ROLES_MENU_MAX, "max", String.valueOf(role.getMaxParPartie())));
        lore.add("");
        lore.addAll(splitDescription(role.getDescription(), 40));

        // si le rôle est sélectionné on ajoute l'effet de glow
        if (count > 0) {
            meta.addEnchant(Enchantment.POWER, 1, false);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        }

        // RÈGLE CLÉ : on imprime le nom technique du rôle dans l'objet
        meta.getPersistentDataContainer().set(roleKey, PersistentDataType.STRING, role.getNom());

        // on applique la lore et on place l'objet dans l'interface
        meta.setLore(lore);
        item.setItemMeta(meta);
        inv.setItem(slot, item);
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        if (!inv.equals(e.getInventory())) return;
        if (e.getCurrentItem() == null) return;
        e.setCancelled(true);

        Player clicker = (Player) e.getWhoClicked();
        ItemStack item = e.getCurrentItem();
        Material type = item.getType();

        // Retour : on renvoie vers la configuration
        if (type == Material.OAK_SIGN) {
            clicker.closeInventory();
            new ConfigMenu(clicker).open();
            return;
        }

        // Valider : on enregistre la map sur GM
        if (type == Material.EMERALD_BLOCK) {
            // A second copy is stored so later clicks in this still-open menu do not change the
            // saved selection; counts are saved as they stand, matching the maximum or not.
            gm.setSelectedRoles(new HashMap<>(selectedRoles));
            clicker.sendMessage(plugin.getLang().t(Lang.GUI_ROLES_SAVED));
            return;
        }

        // Tête du compteur : on ignore
        if (type == Material.PLAYER_HEAD) return;

        if (!item.hasItemMeta()) return;

        // on lit le nom interne indépendamment du displayName et de la lore
        String nomInterne = item.getItemMeta().getPersistentDataContainer()
                .get(roleKey, PersistentDataType.STRING);
        if (nomInterne == null) return;

        Role roleClicked = RoleRegistry.get(nomInterne);
        if (roleClicked == null) return;

        String nom    = roleClicked.getNom();
        int current   = selectedRoles.getOrDefault(nom, 0);
        // The total is taken before the change, so a right-click is refused once the sum already
        // equals the maximum player count.
        int totalActuel = selectedRoles.values().stream().mapToInt(i -> i).sum();

        // LOGIQUE CLIC DROIT ET GAUCHE
        switch (e.getClick()) {
            // Left-click lowers the count but never below 0.
            case LEFT -> { if (current > 0) current--; }
            case RIGHT -> {
                // With max 8: a total of 8 gets the maximum message; a total of 7 and a role at 1
                // of its per-game limit 2 goes to 2; at 2 of 2 the role-limit message is sent
                // instead.
                if (totalActuel >= gm.getMaxPlayers()) {
                    clicker.sendMessage(plugin.getLang().t(Lang.GUI_ROLES_MAX, "nb", String.valueOf(gm.getMaxPlayers())));
                    // break leaves the switch, so the unchanged count is still stored and the menu
                    // redrawn.
                    break;
                }
                if (current < roleClicked.getMaxParPartie()) {
                    current++;
                } else {
                    clicker.sendMessage(plugin.getLang().t(Lang.GUI_ROLES_LIMITE, "role", nom));
                }
            }
            // Any other click type, such as shift or middle click, returns before storing or
            // redrawing.
            default -> { return; }
        }

        selectedRoles.put(nom, current);
        loadMenu();
    }

    @EventHandler
    public void onClose(InventoryCloseEvent e) {
        if (inv.equals(e.getInventory())) {
            InventoryClickEvent.getHandlerList().unregister(this);
            InventoryCloseEvent.getHandlerList().unregister(this);
        }
    }

    /** Découpe une description en lignes de maxLength caractères maximum pour la Lore. */
    private List<String> splitDescription(String description, int maxLength) {
        List<String> result = new ArrayList<>();
        String[] words = description.split(" ");
        StringBuilder line = new StringBuilder();
        for (String word : words) {
            // Greedy word wrap: the line is flushed when the next word plus its space would pass
            // maxLength. With 40, a 36-character line (trailing space included) and a 4-letter
            // word give 41, so the word starts a new line, and each flushed line is trimmed and
            // given the grey colour code.
            if (line.length() + word.length() + 1 > maxLength) {
                result.add("§7" + line.toString().trim());
                line = new StringBuilder();
            }
            line.append(word).append(" ");
        }
        // The last partial line is added after the loop, since the loop only flushes when a word
        // would overflow.
        if (!line.isEmpty()) result.add("§7" + line.toString().trim());
        return result;
    }
}
