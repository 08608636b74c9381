/*
 * Holds the state of one werewolf game on a Bukkit server: the lobby settings chosen by the host
 * (host UUID, player cap, role counts, phase durations), the per-player records keyed by UUID, and
 * the players killed during the current night. Other code registers players, assigns roles and
 * kills them through this object, then reads the living players, the night's deaths and the last
 * victim. reset() ends a game: it snapshots the role selection for restaurerDerniersRoles, clears
 * the game state, makes every online player visible to every other, and calls the reset method of
 * each role action it finds.
 */
package ixvifen.betterWereWolf.managers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import ixvifen.betterWereWolf.BetterWereWolf;
import ixvifen.betterWereWolf.lang.Lang;
import ixvifen.betterWereWolf.models.JoueurPartie;
import ixvifen.betterWereWolf.roles.Role;
import ixvifen.betterWereWolf.roles.RoleRegistry;
import ixvifen.betterWereWolf.roles.actions.AncienAction;
import ixvifen.betterWereWolf.roles.actions.ChevalierAction;
import ixvifen.betterWereWolf.roles.actions.ChienLoupAction;
import ixvifen.betterWereWolf.roles.actions.CorbeauAction;
import ixvifen.betterWereWolf.roles.actions.CupidonAction;
import ixvifen.betterWereWolf.roles.actions.EnfantSauvageAction;
import ixvifen.betterWereWolf.roles.actions.GrandMechantLoupAction;
import ixvifen.betterWereWolf.roles.actions.IdiotVillageAction;
import ixvifen.betterWereWolf.roles.actions.LoupNoirAction;
import ixvifen.betterWereWolf.roles.actions.LoupVoyantAction;
import ixvifen.betterWereWolf.roles.actions.MontreurOursAction;
import ixvifen.betterWereWolf.roles.actions.RenardAction;
import ixvifen.betterWereWolf.roles.actions.SorciereAction;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class GameManager {
    private UUID chef;
    /**
     * Changed only one step at a time by the increment and decrement methods, which keep it
     * between 1 and 16.
     */
    private int maxPlayers = 6;
    /**
     * Role name to count; setSelectedRoles stores the caller's map itself, so reset() clearing it
     * in place also empties that map.
     */
    private Map<String, Integer> selectedRoles = new HashMap<>();
    private Map<String, Integer> lastSelectedRoles = new HashMap<>();
    private boolean readyToStart = false;
    /**
     * Set by setReadyToStart whether confirming or cancelling; confirmTimeoutExpired measures from
     * it.
     */
    private long lastConfirmTime = 0L;

    private boolean partieEnCours = false;
    private final Map<UUID, JoueurPartie> joueurs = new HashMap<>();

    private int dureeJour = 60;
    private int dureeAction = 30;

    private JoueurPartie derniereVictime;
    /**
     * ajouterMort does not check for duplicates, so the same UUID can appear twice.
     */
    private final List<UUID> mortsNuit = new ArrayList<>();
    
    public boolean hasChef() {
        return chef != null;
    }

    public void setChef(Player player) {
        // Passing null removes the host.
        this.chef = (player != null) ? player.getUniqueId() : null;
    }

    public boolean isChef(Player player) {
        // False whenever no host is set; the player itself must not be null.
        return chef != null && player.getUniqueId().equals(chef);
    }

    public UUID getChef() {
        return chef;
    }

    public int getMaxPlayers() {
        return maxPlayers;
    }

    public void incrementMaxPlayers() {
        // At 16 the call does nothing, so repeated clicks cannot push past the cap.
        if (maxPlayers < 16) maxPlayers++;
    }

    public void decrementMaxPlayers() {
        if (maxPlayers > 1) maxPlayers--;
    }

    public Map<String, Integer> getSelectedRoles() {
        // Returns the live map, so a caller that edits it changes the selection directly.
        return selectedRoles;
    }

    public void setSelectedRoles(Map<String, Integer> roles) {
        this.selectedRoles = roles;
    }

    public Map<String, Integer> getLastSelectedRoles() {
        return lastSelectedRoles;
    }

    public void restaurerDerniersRoles() {
        if (!lastSelectedRoles.isEmpty()) {
            // Copies the snapshot so later edits to the selection leave it intact; with no
            // snapshot yet, the current selection is kept.
            this.selectedRoles = new HashMap<>(lastSelectedRoles);
        }
    }
    
    public boolean isReadyToStart() {
        return readyToStart;
    }

    public void setReadyToStart(boolean ready) {
        this.readyToStart = ready;
        this.lastConfirmTime = System.currentTimeMillis();
    }

    public boolean confirmTimeoutExpired() {
        // Compares with 10,000 ms; since lastConfirmTime starts at 0, this is true before
        // setReadyToStart is ever called.
        return System.currentTimeMillis() - lastConfirmTime > 10_000;
    }

    /**
     * Returns the same flag as isPartieEnCours.
     */
    public boolean isPartieActive() {
        return partieEnCours;
    }

    public boolean isPartieEnCours() {
        return partieEnCours;
    }

    public void setPartieEnCours(boolean enCours) {
        this.partieEnCours = enCours;
    }

    public void enregistrerJoueur(Player p) {
        // Replaces any existing record for this UUID with a fresh one, losing its role.
        joueurs.put(p.getUniqueId(), new JoueurPartie(p.getUniqueId(), p.getName()));
    }

    public void assignerRole(Player p, String role) {
        // Registers the player on demand so a role can be given to someone not yet registered.
        if (!joueurs.containsKey(p.getUniqueId())) {
            enregistrerJoueur(p);
        }
        joueurs.get(p.getUniqueId()).setRole(role);
    }

    public JoueurPartie getJoueur(Player p) {
        return joueurs.get(p.getUniqueId());
    }

    public JoueurPartie getJoueur(UUID uuid) {
        return joueurs.get(uuid);
    }

    public List<Player> getJoueursAvecRole(String role) {
        List<Player> list = new ArrayList<>();
        for (JoueurPartie jp : joueurs.values()) {
            // Role names match case-insensitively; dead players and players with no role are
            // skipped, and offline ones are dropped below, so the list can be shorter than the
            // role count.
            if (jp.estVivant() && jp.getRole() != null && jp.getRole().equalsIgnoreCase(role)) {
                Player player = Bukkit.getPlayer(jp.getUuid());
                if (player != null && player.isOnline()) {
                    list.add(player);
                }
            }
        }
        return list;
    }

    public Collection<JoueurPartie> getTousLesJoueurs() {
        // A live view: it empties when reset() clears the map.
        return joueurs.values();
    }

    public void tuerJoueur(Player p) {
        // Players without a record are ignored.
        JoueurPartie jp = joueurs.get(p.getUniqueId());
        if (jp != null) {
            jp.tuer();
        }
    }

    public Role getRole(String nom) {
        return RoleRegistry.get(nom);
    }

    public JoueurPartie getDerniereVictime() {
        return derniereVictime;
    }

    public void setDerniereVictime(JoueurPartie victime) {
        this.derniereVictime = victime;
    }
    
    public void retirerMort(UUID uuid) {
        // List.remove(Object) removes only the first occurrence.
        mortsNuit.remove(uuid);
    }

    public void ajouterMort(UUID uuid) {
        // Le joueur protégé par le Garde survit à la nuit
        UUID protege = BetterWereWolf.getInstance().getGardeProtege();
        // When no one is protected, protege is null and equals returns false, so the death is
        // recorded; uuid itself must not be null.
        if (uuid.equals(protege)) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) {
                p.sendMessage(BetterWereWolf.getInstance()
                    .getLang().t(Lang.GARDE_SAUVE));
            }
            return;
        }
        mortsNuit.add(uuid);
    }

    public List<UUID> getMortsNuit() {
        // Returns a copy so callers can iterate while deaths are added or removed.
        return new ArrayList<>(mortsNuit);
    }

    public void clearMortsNuit() {
        mortsNuit.clear();
    }

    public int getDureeJour() {
        return dureeJour;
    }

    public void setDureeJour(int secondes) {
        // For example, setDureeJour(3) stores 10.
        this.dureeJour = Math.max(10, secondes);
    }

    public int getDureeAction() {
        return dureeAction;
    }

    public void setDureeAction(int secondes) {
        // For example, setDureeAction(0) stores 5.
        this.dureeAction = Math.max(5, secondes);
    }

    public void reset() {
        // The snapshot must be a copy taken before selectedRoles is cleared in place on the next
        // lines, or it would be emptied too.
        this.lastSelectedRoles = new HashMap<>(selectedRoles);

        joueurs.clear();
        selectedRoles.clear();
        partieEnCours = false;
        derniereVictime = null;
        // maxPlayers, the durations and readyToStart are not touched, so they carry over to the
        // next game.
        chef = null;
        mortsNuit.clear();

        // Rend de nouveau tous les joueurs visibles entre eux
        for (Player p1 : Bukkit.getOnlinePlayers()) {
            // A new ScoreboardManager is created for each online player.
            new ScoreboardManager().reset(p1);
            for (Player p2 : Bukkit.getOnlinePlayers()) {
                // The nested loop shows each player to every online player, itself included,
                // undoing any hiding done during the game.
                p1.showPlayer(BetterWereWolf.getInstance(), p2); 
            }
        }

        // Each lookup uses the exact registry name; the instanceof pattern skips a role that is
        // not registered or whose action has another type.
        Role sorciereRole = getRole("Sorcière");
        if (sorciereRole != null && sorciereRole.getAction() instanceof SorciereAction sorciereAction) {
            sorciereAction.resetPotions();
        }

        Role cupidonRole = getRole("Cupidon");
        if (cupidonRole != null && cupidonRole.getAction() instanceof CupidonAction cupidonAction) {
            cupidonAction.reset();
        }

        Role loupNoirRole = getRole("Loup Noir");
        if (loupNoirRole != null && loupNoirRole.getAction() instanceof LoupNoirAction loupNoirAction) {
            loupNoirAction.resetPouvoir();
        }

        Role loupVoyantRole = getRole("Loup Voyant");
        if (loupVoyantRole != null && loupVoyantRole.getAction() instanceof LoupVoyantAction loupVoyantAction) {
            loupVoyantAction.resetPouvoir();
        }

        Role gmlRole = getRole("Grand Méchant Loup");
        if (gmlRole != null && gmlRole.getAction() instanceof GrandMechantLoupAction gmlAction) {
            gmlAction.resetPouvoir();
        }

        Role corbeauRole = getRole("Corbeau");
        if (corbeauRole != null && corbeauRole.getAction() instanceof CorbeauAction corbeauAction) {
            corbeauAction.resetPouvoir();
        }

        Role renardRole = getRole("Renard");
        if (renardRole != null && renardRole.getAction() instanceof RenardAction renardAction) {
            renardAction.resetPouvoir();
        }

        Role montreurRole = getRole("Montreur d'Ours");
        if (montreurRole != null && montreurRole.getAction() instanceof MontreurOursAction montreurAction) {
            montreurAction.reset();
        }

        Role idiotRole = getRole("Idiot du Village");
        if (idiotRole != null && idiotRole.getAction() instanceof IdiotVillageAction idiotAction) {
            idiotAction.reset();
        }

        Role chevalierRole = getRole("Chevalier à l'épée rouillée");
        if (chevalierRole != null && chevalierRole.getAction() instanceof ChevalierAction chevalierAction) {
            chevalierAction.reset();
        }

        Role enfantRole = getRole("Enfant Sauvage");
        if (enfantRole != null && enfantRole.getAction() instanceof EnfantSauvageAction enfantAction) {
            enfantAction.reset();
        }

        Role chienRole = getRole("Chien-Loup");
        if (chienRole != null && chienRole.getAction() instanceof ChienLoupAction chienAction) {
            chienAction.reset();
        }

        Role ancienRole = getRole("Ancien");
        if (ancienRole != null && ancienRole.getAction() instanceof AncienAction ancienAction) {
            ancienAction.reset();
        }
    }

    public List<JoueurPartie> getJoueursVivants() {
        // Builds a new list on each call; its order follows the HashMap and is not stable.
        return joueurs.values().stream()
            .filter(JoueurPartie::estVivant)
            .collect(Collectors.toList());
    }
}
