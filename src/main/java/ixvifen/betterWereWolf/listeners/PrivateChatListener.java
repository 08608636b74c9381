package ixvifen.betterWereWolf.listeners;

import ixvifen.betterWereWolf.BetterWereWolf;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/**
 * Gère 4 types de chat privé mutuellement exclusifs :
 * <ul>
 *   <li>{@code !} — Canal Meute (loups uniquement, vivants)</li>
 *   <li>{@code ?} — Canal Amoureux (les 2 amoureux uniquement)</li>
 *   <li>{@code !?} — Canal Nécro ↔ Morts (nécro vivant pendant son tour → chat croisé)</li>
 *   <li>(joueur mort, quel que soit le préfixe) — Chat public des morts (sauf quand le nécro est actif)</li>
 * </ul>
 */
public class PrivateChatListener implements Listener {

    private final BetterWereWolf plugin;

    public PrivateChatListener(BetterWereWolf plugin) {
        this.plugin = plugin;
    }

    /**
     * LOWEST, registered after the role-answer listeners (oui/non, voir/voter, passer), so it runs
     * after them; the answers they cancel stay secret and are left alone here.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onChat(AsyncPlayerChatEvent e) {
        // Outside a running game, chat passes through untouched.
        if (!plugin.getGameManager().isPartieEnCours()) return;

        Player auteur = e.getPlayer();
        String message = e.getMessage();

        // --- Morts : chat des morts, quel que soit le préfixe ---
        ixvifen.betterWereWolf.models.JoueurPartie jp = plugin.getGameManager().getJoueur(auteur);
        if (jp != null && !jp.estVivant()) {
            handleMortChat(e, auteur, message);
            return;
        }

        // --- Canal Nécromancien (préfixe "!?") — vérifié en premier pour éviter conflit avec "!"
        if (message.startsWith("!?")) {
            // "!?" must be tested before "!", because any "!?" message also starts with "!".
            handleNecromancienChat(e, auteur, message.substring(2).trim());
            return;
        }

        // --- Canal Meute (préfixe "!") ---
        if (message.startsWith("!")) {
            handleLoupChat(e, auteur, message.substring(1).trim());
            return;
        }

        // --- Canal Amoureux (préfixe "?") ---
        if (message.startsWith("?")) {
            handleAmoureuxChat(e, auteur, message.substring(1).trim());
            return;
        }

        // --- Vivants : chat entre joueurs vivants ---
        handleVivantChat(e, auteur, message);
    }

    // =====================================================
    // Canal Nécromancien ↔ Morts  (préfixe "!?")
    // =====================================================

    private void handleNecromancienChat(AsyncPlayerChatEvent e, Player auteur, String texte) {
        // Vérifier si l'auteur est le nécromancien actif
        ixvifen.betterWereWolf.models.JoueurPartie jp = plugin.getGameManager().getJoueur(auteur);
        // A message from anyone but a living Nécromancien returns without cancelling, so it goes
        // on as normal public chat with its prefix.
        if (jp == null || !jp.estVivant()) return;
        if (!"Nécromancien".equals(jp.getRole())) return;

        ixvifen.betterWereWolf.roles.Role role = plugin.getGameManager().getRole("Nécromancien");
        if (!(role.getAction() instanceof ixvifen.betterWereWolf.roles.actions.NecromancienAction na)) return;

        if (!na.tourActif) {
            auteur.sendMessage("§cVous ne pouvez parler aux morts que pendant votre tour.");
            e.setCancelled(true);
            return;
        }

        // The event is cancelled before the empty check, so a bare "!?" is swallowed rather than
        // sent publicly.
        e.setCancelled(true);
        if (texte.isEmpty()) return;

        // Envoi exécuté sur le thread principal
        org.bukkit.Bukkit.getScheduler().runTask(plugin, () ->
                na.envoyerAuxMorts(auteur, texte));
    }

    // =====================================================
    // Chat des morts (par défaut) — interdit si le nécro est actif
    // =====================================================

    private void handleMortChat(AsyncPlayerChatEvent e, Player auteur, String texte) {
        e.setCancelled(true);
        if (texte.isEmpty()) return;

        // Vérifier si le nécro est actif → les morts dépendent de lui
        ixvifen.betterWereWolf.roles.Role necroRole = plugin.getGameManager().getRole("Nécromancien");
        // The pattern variable na only lives inside this expression, which is why the branch below
        // casts getAction again.
        boolean necroActif = necroRole != null
                && necroRole.getAction() instanceof ixvifen.betterWereWolf.roles.actions.NecromancienAction na
                && na.tourActif;

        // While the Nécromancien's turn is active, a dead player's message goes only to him and
        // never to the other dead.
        if (necroActif) {
            // Rediriger vers le nécro
            ixvifen.betterWereWolf.roles.actions.NecromancienAction na =
                    (ixvifen.betterWereWolf.roles.actions.NecromancienAction) necroRole.getAction();
            org.bukkit.Bukkit.getScheduler().runTask(plugin, () ->
                    na.envoyerAuNecromancien(auteur, texte));
        } else {
            // Chat public des morts
            String formatted = "§8[☠] §7" + auteur.getName() + " : " + texte;
            // The recipient list is read when the task runs on the main thread, not when the
            // message was typed.
            org.bukkit.Bukkit.getScheduler().runTask(plugin, () -> {
                for (ixvifen.betterWereWolf.models.JoueurPartie membre : plugin.getGameManager().getTousLesJoueurs()) {
                    if (membre.estVivant()) continue;
                    Player p = org.bukkit.Bukkit.getPlayer(membre.getUuid());
                    if (p != null) p.sendMessage(formatted);
                }
            });
        }
    }

    // =====================================================
    // Chat des vivants
    // =====================================================

    private void handleVivantChat(AsyncPlayerChatEvent e, Player auteur, String texte) {
        // Every unprefixed message from a living or unregistered player is cancelled and sent
        // again only to living game players, so spectators and dead players never see it.
        e.setCancelled(true);
        if (texte.isEmpty()) return;

        String formatted = auteur.getName() + " : " + texte;
        org.bukkit.Bukkit.getScheduler().runTask(plugin, () -> {
            for (ixvifen.betterWereWolf.models.JoueurPartie membre : plugin.getGameManager().getTousLesJoueurs()) {
                if (!membre.estVivant()) continue;
                Player p = org.bukkit.Bukkit.getPlayer(membre.getUuid());
                if (p != null) p.sendMessage(formatted);
            }
        });
    }

    // =====================================================
    // Canal Meute (préfixe "!")
    // =====================================================

    private void handleLoupChat(AsyncPlayerChatEvent e, Player auteur, String texte) {
        // Restriction logique uniquement : loups vivants
        ixvifen.betterWereWolf.models.JoueurPartie jp = plugin.getGameManager().getJoueur(auteur);
        // A non-wolf who types "!" is not cancelled, so the message still goes out as public chat.
        if (jp == null || !jp.estVivant()) return;
        ixvifen.betterWereWolf.roles.Role role = plugin.getGameManager().getRole(jp.getRole());
        if (role == null || role.getCamp() != ixvifen.betterWereWolf.roles.Role.Camp.LOUP) return;

        e.setCancelled(true);
        if (texte.isEmpty()) return;

        String formatted = "§4[Meute] §c" + auteur.getName() + " §7: " + texte;
        org.bukkit.Bukkit.getScheduler().runTask(plugin, () -> {
            for (ixvifen.betterWereWolf.models.JoueurPartie p : plugin.getGameManager().getTousLesJoueurs()) {
                // The camp is looked up for each recipient, so only the living members of the LOUP
                // camp get the line.
                ixvifen.betterWereWolf.roles.Role r = plugin.getGameManager().getRole(p.getRole());
                if (r != null && r.getCamp() == ixvifen.betterWereWolf.roles.Role.Camp.LOUP && p.estVivant()) {
                    Player lp = org.bukkit.Bukkit.getPlayer(p.getUuid());
                    if (lp != null) lp.sendMessage(formatted);
                }
            }
        });
    }

    // =====================================================
    // Canal Amoureux (préfixe "?")
    // =====================================================

    private void handleAmoureuxChat(AsyncPlayerChatEvent e, Player auteur, String texte) {
        // Vérifier que c'est bien l'un des deux amoureux
        java.util.UUID uuid = auteur.getUniqueId();
        java.util.UUID amoureux1 = plugin.getAmoureux1();
        java.util.UUID amoureux2 = plugin.getAmoureux2();

        // When a UUID is null, equals returns false, so nobody qualifies for the lovers' channel
        // until it is set.
        boolean estAmoureux = uuid.equals(amoureux1) || uuid.equals(amoureux2);
        if (!estAmoureux) return;
        
        // L'auteur doit être vivant
        ixvifen.betterWereWolf.models.JoueurPartie jp = plugin.getGameManager().getJoueur(auteur);
        if (jp == null || !jp.estVivant()) return;

        e.setCancelled(true);
        if (texte.isEmpty()) return;

        String formatted = "§d[♥] §e" + auteur.getName() + " §7: " + texte;
        // Only the partner's UUID is kept; the partner is looked up again on the main thread and
        // must still be online and alive.
        java.util.UUID autreUUID = uuid.equals(amoureux1) ? amoureux2 : amoureux1;
        
        org.bukkit.Bukkit.getScheduler().runTask(plugin, () -> {
            auteur.sendMessage(formatted);
            if (autreUUID != null) {
                Player autre = org.bukkit.Bukkit.getPlayer(autreUUID);
                ixvifen.betterWereWolf.models.JoueurPartie jpAutre = plugin.getGameManager().getJoueur(autreUUID);
                if (autre != null && jpAutre != null && jpAutre.estVivant()) {
                    autre.sendMessage(formatted);
                }
            }
        });
    }
}
