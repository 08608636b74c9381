/*
 * Runs the Enfant Sauvage role. On its first night turn the player picks a living player as mentor
 * from a menu of heads, or one is drawn at random when the timer runs out; once a mentor is set,
 * later turns pass straight through. verifierMentorMort, also reachable through the static
 * verifierGlobalement, turns the child into a Loup-Garou once the mentor's game record shows them
 * dead. Each head carries its player's UUID in persistent data under KEY_MENTOR_UUID. All of this
 * state lives on the instance, and reset clears it.
 */
package ixvifen.betterWereWolf.roles.actions;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.stream.Collectors;

import ixvifen.betterWereWolf.BetterWereWolf;
import ixvifen.betterWereWolf.lang.Lang;
import ixvifen.betterWereWolf.models.JoueurPartie;
import ixvifen.betterWereWolf.roles.Role;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitTask;

public class EnfantSauvageAction implements RoleAction {

    public static final String INV_TITLE = "§a🌿 Choisissez votre mentor";

    private final BetterWereWolf plugin;
    public final NamespacedKey KEY_MENTOR_UUID;

    private UUID mentorUUID = null;
    private boolean mentorChoisi = false;
    /**
     * Set at the moment of transformation so it is not repeated or announced twice.
     */
    private boolean estLoup = false;

    public boolean tourActif = false;
    private UUID enfantActif = null;
    private Runnable onTermineCallback = null;
    private BukkitTask timerTask = null;

    public EnfantSauvageAction(BetterWereWolf plugin) {
        this.plugin = plugin;
        this.KEY_MENTOR_UUID = new NamespacedKey(plugin, "enfant_mentor_uuid");
    }

    @Override
    public void executerTour(List<Player> joueurs, Runnable onTermine) {
        // Si le mentor est déjà choisi, l'enfant dort
        if (mentorChoisi || joueurs.isEmpty()) {
            onTermine.run();
            return;
        }

        // Only the first listed player is given the turn.
        Player enfant = joueurs.get(0);
        tourActif = true;
        enfantActif = enfant.getUniqueId();
        onTermineCallback = onTermine;

        enfant.sendMessage(plugin.getLang().t(Lang.ENFANT_SAUVAGE_INSTRUCTIONS));
        enfant.sendMessage(plugin.getLang().t(Lang.ENFANT_SAUVAGE_MENTOR_INFO));
        Bukkit.getScheduler().runTaskLater(plugin, () -> ouvrirMenu(enfant), 2L);

        int duree = plugin.getGameManager().getDureeAction();
        // On timeout a random other living, online player becomes mentor. If none exists,
        // mentorChoisi is still set, so the child keeps no mentor, never transforms, and skips
        // later turns.
        timerTask = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (!tourActif) return;
            tourActif = false;
            // Looked up again by UUID so the menu is closed only if the player is still online.
            Player e = Bukkit.getPlayer(enfant.getUniqueId());
            if (e != null) e.closeInventory();
            // Auto-choix aléatoire si temps écoulé
            Player mentor = joueurVivantAleatoireSauf(enfant);
            if (mentor != null) {
                mentorUUID = mentor.getUniqueId();
                enfant.sendMessage("§7Temps écoulé. Mentor désigné aléatoirement : §e" + mentor.getName());
            }
            mentorChoisi = true;
            Runnable cb = onTermineCallback;
            onTermineCallback = null;
            if (cb != null) cb.run();
        }, duree * 20L);
    }

    public void ouvrirMenu(Player enfant) {
        // Candidates are living players other than the child, online or not.
        List<JoueurPartie> vivants = plugin.getGameManager().getTousLesJoueurs().stream()
            .filter(jp -> jp.estVivant() && !jp.getUuid().equals(enfant.getUniqueId()))
            .collect(Collectors.toList());

        // Size rounds up to whole rows of nine, with at least one row and at most 54 slots: 10
        // candidates give 18 slots, and 0 give 9. Beyond 54 candidates, addItem leaves the extra
        // heads out.
        int taille = Math.max(9, (int) Math.ceil(vivants.size() / 9.0) * 9);
        taille = Math.min(taille, 54);

        Inventory inv = Bukkit.createInventory(null, taille, INV_TITLE);

        for (JoueurPartie jp : vivants) {
            ItemStack tete = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta meta = (SkullMeta) tete.getItemMeta();
            meta.setOwningPlayer(Bukkit.getOfflinePlayer(jp.getUuid()));
            meta.setDisplayName("§e" + jp.getNom());
            meta.setLore(List.of("§7Clic gauche pour choisir", "§7comme votre mentor"));
            meta.getPersistentDataContainer().set(KEY_MENTOR_UUID, PersistentDataType.STRING, jp.getUuid().toString());
            tete.setItemMeta(meta);
            inv.addItem(tete);
        }

        enfant.openInventory(inv);
    }

    /**
     * Returns false and keeps the turn open when no turn is active or the target is unknown or
     * dead, so the child can pick again before the timeout.
     */
    public boolean choisirMentor(Player enfant, UUID cibleUUID) {
        if (!tourActif) return false;

        JoueurPartie jpCible = plugin.getGameManager().getJoueur(cibleUUID);
        if (jpCible == null || !jpCible.estVivant()) {
            enfant.sendMessage(plugin.getLang().t(Lang.VOTE_CIBLE_INVALIDE));
            return false;
        }

        tourActif = false;
        mentorUUID = cibleUUID;
        mentorChoisi = true;

        if (timerTask != null) { timerTask.cancel(); timerTask = null; }

        enfant.sendMessage("§a✔ §e" + jpCible.getNom() + " §aest votre mentor secret !");

        Runnable cb = onTermineCallback;
        onTermineCallback = null;
        if (cb != null) cb.run();
        return true;
    }

    /**
     * Si le mentor de l'enfant est mort, transforme l'enfant en Loup-Garou.
     */
    public void verifierMentorMort() {
        // Nothing to do once transformed or with no mentor.
        if (estLoup || mentorUUID == null) return;

        JoueurPartie mentorJP = plugin.getGameManager().getJoueur(mentorUUID);
        // Returns while the mentor is alive or has no game record.
        if (mentorJP == null || mentorJP.estVivant()) return;

        // Le mentor est mort — transformer l'enfant en Loup-Garou
        JoueurPartie enfantJP = trouverEnfant();
        // The child is found by current role name, and a child who is already dead is not
        // transformed.
        if (enfantJP == null || !enfantJP.estVivant()) return;

        transformerEnLoup(enfantJP);
    }

    private void transformerEnLoup(JoueurPartie enfantJP) {
        // Set before the role change so repeated checks stop here even if the messages below fail
        // to reach the player.
        estLoup = true;
        // Attribuer le rôle Loup-Garou
        enfantJP.setRole("Loup-Garou");

        JoueurPartie mentorJP = plugin.getGameManager().getJoueur(mentorUUID);
        // Falls back to "?" if the mentor's record is gone.
        String nomMentor = (mentorJP != null) ? mentorJP.getNom() : "?";

        Player enfant = Bukkit.getPlayer(enfantJP.getUuid());
        if (enfant != null && enfant.isOnline()) {
            enfant.sendMessage(plugin.getLang().t(Lang.ENFANT_SAUVAGE_MORT_MENTOR, "mentor", nomMentor));
            enfant.sendMessage(plugin.getLang().t(Lang.ENFANT_SAUVAGE_TRANSFORME));
        }
        // The broadcast goes to everyone, while the mentor's name appears only in the messages
        // sent to the child.
        Bukkit.broadcastMessage(plugin.getLang().t(Lang.ENFANT_SAUVAGE_BROADCAST));
    }

    /**
     * Vérifie la mort du mentor via l'action du rôle Enfant Sauvage enregistré.
     */
    public static void verifierGlobalement(BetterWereWolf plugin) {
        // Uses the registered role's action only when it is an EnfantSauvageAction; otherwise
        // nothing happens.
        Role r = plugin.getGameManager().getRole("Enfant Sauvage");
        if (r != null && r.getAction() instanceof EnfantSauvageAction esa) {
            esa.verifierMentorMort();
        }
    }

    // --- Getters ---

    public boolean estLoup() { return estLoup; }
    public UUID getMentorUUID() { return mentorUUID; }
    public UUID getEnfantActif() { return enfantActif; }

    /**
     * Clears the mentor and the transformation and cancels the timer without running the stored
     * callback.
     */
    public void reset() {
        mentorUUID = null;
        mentorChoisi = false;
        estLoup = false;
        tourActif = false;
        enfantActif = null;
        onTermineCallback = null;
        if (timerTask != null) { timerTask.cancel(); timerTask = null; }
    }

    // --- Utilitaires ---

    private JoueurPartie trouverEnfant() {
        // Returns the first player whose role resolves to the name Enfant Sauvage, or null; after
        // the transformation the role is Loup-Garou, so it no longer matches.
        for (JoueurPartie jp : plugin.getGameManager().getTousLesJoueurs()) {
            Role r = plugin.getGameManager().getRole(jp.getRole());
            if (r != null && r.getNom().equals("Enfant Sauvage")) return jp;
        }
        return null;
    }

    /**
     * Random pick among living, online players other than exclu, or null when there are none.
     */
    private Player joueurVivantAleatoireSauf(Player exclu) {
        List<Player> vivants = new ArrayList<>();
        for (JoueurPartie jp : plugin.getGameManager().getTousLesJoueurs()) {
            if (!jp.estVivant() || jp.getUuid().equals(exclu.getUniqueId())) continue;
            Player p = Bukkit.getPlayer(jp.getUuid());
            if (p != null) vivants.add(p);
        }
        if (vivants.isEmpty()) return null;
        return vivants.get(new Random().nextInt(vivants.size()));
    }
}
