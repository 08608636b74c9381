/*
 * Decides when a werewolf game is over and carries out its end. verifierVictoire sorts the living
 * players into wolves, plain villagers and solo roles, then returns a camp win, a solo win, a draw
 * or no result. The declare methods turn a result into a title and a detail line and pass them to
 * a shared display routine. That routine stops phases and votes, undoes night effects and the
 * mayor skin, and tells each game player whether they won. It then schedules nettoyagePartie,
 * which clears plugin state, player stats and per-role action state before the next game.
 */
package ixvifen.betterWereWolf.managers;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import ixvifen.betterWereWolf.BetterWereWolf;
import ixvifen.betterWereWolf.lang.Lang;
import ixvifen.betterWereWolf.listeners.PlayerJoinListener;
import ixvifen.betterWereWolf.models.JoueurPartie;
import ixvifen.betterWereWolf.roles.Role;
import ixvifen.betterWereWolf.roles.RoleRegistry;
import ixvifen.betterWereWolf.roles.actions.AngeAction;
import ixvifen.betterWereWolf.roles.actions.AngeDechuAction;
import ixvifen.betterWereWolf.roles.actions.AssassinAction;
import ixvifen.betterWereWolf.roles.actions.CupidonAction;
import ixvifen.betterWereWolf.roles.actions.DictateurAction;
import ixvifen.betterWereWolf.roles.actions.GardeAction;
import ixvifen.betterWereWolf.roles.actions.JoueurDeFluteAction;
import ixvifen.betterWereWolf.roles.actions.LoupBlancAction;
import ixvifen.betterWereWolf.roles.actions.NecromancienAction;
import ixvifen.betterWereWolf.roles.actions.PyromaneAction;

import org.bukkit.Bukkit;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;

public class VictoryManager {

    /**
     * Gives access to the game, phase, vote and language managers and to the plugin-wide game
     * fields that the reset clears.
     */
    private final BetterWereWolf plugin;

    public VictoryManager(BetterWereWolf plugin) {
        this.plugin = plugin;
    }

    // ============ VÉRIFICATION CENTRALISÉE ============

    /**
     * À appeler après chaque mort pour déterminer si quelqu'un a gagné.
     * Retourne true si la victoire a été déclarée (la partie est terminée).
     */
    public boolean verifierVictoire() {
        List<JoueurPartie> vivants = plugin.getGameManager().getJoueursVivants();

        List<JoueurPartie> loupsVivants = vivants.stream()
                .filter(jp -> getCamp(jp) == Role.Camp.LOUP)
                .collect(Collectors.toList());

        // Les rôles solo sont exclus du camp villageois
        List<JoueurPartie> villageoisVivants = vivants.stream()
                .filter(jp -> {
                    // A player counts here only if their camp is VILLAGE and their role is not
                    // solo. A role unknown to GameManager passes this filter and also maps to
                    // VILLAGE in getCamp, so it counts as a plain villager.
                    if (getCamp(jp) != Role.Camp.VILLAGE) return false;
                    var r = plugin.getGameManager().getRole(jp.getRole());
                    return r == null || r.getGagneAvec() != Role.VictoireAvec.SEUL;
                })
                .collect(Collectors.toList());

        // Rôles SOLO vivants
        List<JoueurPartie> soloVivants = vivants.stream()
                .filter(jp -> {
                    // Solo status comes only from getGagneAvec, whatever the camp. A solo role in
                    // the wolf camp therefore appears both here and in loupsVivants.
                    var r = plugin.getGameManager().getRole(jp.getRole());
                    return r != null && r.getGagneAvec() == Role.VictoireAvec.SEUL;
                })
                .collect(Collectors.toList());

        // Branches are tried in order, and the first match ends the game. Example: three players
        // are alive, two villagers and a Pyromane. There are no wolves, villagers remain and a
        // solo remains, and soloAEncoreDesVotes is true for the living Pyromane. The method
        // therefore returns false and play goes on.
        if (vivants.isEmpty()) {
            declareEgalite();
            return true;
        } else if (vivants.size() == 1 && !soloVivants.isEmpty()) {
            declareVictoireSolo(soloVivants.get(0));
            return true;
        } else if (villageoisVivants.isEmpty() && !loupsVivants.isEmpty() && soloVivants.isEmpty()) {
            declareVictoire(Role.Camp.LOUP);
            return true;
        } else if (loupsVivants.isEmpty() && !villageoisVivants.isEmpty()) {
            // Un rôle solo encore vivant peut encore agir : la partie continue
            if (!soloVivants.isEmpty() && soloAEncoreDesVotes()) return false;
            declareVictoire(Role.Camp.VILLAGE);
            return true;
        } else if (loupsVivants.isEmpty() && villageoisVivants.isEmpty()) {
            declareEgalite();
            return true;
        }
        return false;
    }

    /**
     * Variante après mort du Chasseur : il tue un autre joueur et peut renverser une victoire.
     * La cible est d'abord marquée morte puis on vérifie.
     */
    public boolean verifierVictoireApresChasseur(JoueurPartie cible) {
        // The target's death is written onto its JoueurPartie before the check and stays set
        // whether or not a victory follows.
        cible.setVivant(false);
        return verifierVictoire();
    }

    // ============ DÉCLARATIONS DE VICTOIRE ============

    private void declareVictoire(Role.Camp camp) {
        String titre, detail;
        if (camp == Role.Camp.LOUP) {
            titre  = plugin.getLang().t(Lang.VICTOIRE_LOUPS_TITRE);
            detail = plugin.getLang().t(Lang.VICTOIRE_LOUPS_DETAIL);
        } else {
            titre  = plugin.getLang().t(Lang.VICTOIRE_VILLAGE_TITRE);
            detail = plugin.getLang().t(Lang.VICTOIRE_VILLAGE_DETAIL);
        }
        afficherResultat(titre, detail, camp, null);
    }

    private void declareVictoireSolo(JoueurPartie jp) {
        // Uses the current name of an online player and falls back to the stored name if they have
        // left.
        Player p = Bukkit.getPlayer(jp.getUuid());
        String nom = p != null ? p.getName() : jp.getNom();
        String titre, detail;
        // Switches on the raw role key. Any solo role not listed gets the generic message, which
        // names its translated role.
        switch (jp.getRole()) {
            case "Loup Blanc" -> {
                titre  = plugin.getLang().t(Lang.VICTOIRE_SOLO_LOUP_BLANC, "joueur", nom);
                detail = plugin.getLang().t(Lang.VICTOIRE_SOLO_LOUP_BLANC_DETAIL);
            }
            case "Assassin" -> {
                titre  = plugin.getLang().t(Lang.VICTOIRE_SOLO_ASSASSIN, "joueur", nom);
                detail = plugin.getLang().t(Lang.VICTOIRE_SOLO_ASSASSIN_DETAIL);
            }
            case "Joueur de Flûte" -> {
                titre  = plugin.getLang().t(Lang.VICTOIRE_SOLO_FLUTE, "joueur", nom);
                detail = plugin.getLang().t(Lang.VICTOIRE_SOLO_FLUTE_DETAIL);
            }
            case "Pyromane" -> {
                titre  = plugin.getLang().t(Lang.VICTOIRE_SOLO_PYROMANE, "joueur", nom);
                detail = plugin.getLang().t(Lang.VICTOIRE_SOLO_PYROMANE_DETAIL);
            }
            default -> {
                titre  = plugin.getLang().t(Lang.VICTOIRE_SOLO_DEFAUT, "joueur", nom);
                detail = plugin.getLang().t(Lang.VICTOIRE_SOLO_DEFAUT_DETAIL, "role", RoleRegistry.getNomTraduit(jp.getRole()));
            }
        }
        // Passing the UUID makes exactly this player the winner, and every other player the loser.
        afficherResultat(titre, detail, null, jp.getUuid());
    }

    /**
     * Victoire solo de l'Ange.
     */
    public void declareVictoireAnge(Player ange) {
        afficherResultat(
                plugin.getLang().t(Lang.VICTOIRE_ANGE, "joueur", ange.getName()),
                plugin.getLang().t(Lang.VICTOIRE_ANGE_DETAIL),
                null, ange.getUniqueId()
        );
    }

    /**
     * Victoire solo de l'Ange Déchu.
     */
    public void declareVictoireAngeDechu(Player angeDechu) {
        afficherResultat(
                plugin.getLang().t(Lang.VICTOIRE_ANGE_DECHU, "joueur", angeDechu.getName()),
                plugin.getLang().t(Lang.VICTOIRE_ANGE_DECHU_DETAIL),
                null, angeDechu.getUniqueId()
        );
    }

    /**
     * Victoire du premier Joueur de Flûte trouvé ; rien si aucun n'est présent.
     */
    public void declareVictoireJoueurDeFlute() {
        // Only the first flautist in the list is credited. If there is none, nothing is shown and
        // terminerPartie is not scheduled.
        List<Player> flutistes =
                plugin.getGameManager().getJoueursAvecRole("Joueur de Flûte");
        if (flutistes.isEmpty()) return;
        Player flutiste = flutistes.get(0);
        afficherResultat(
                plugin.getLang().t(Lang.VICTOIRE_FLUTE_BROADCAST, "joueur", flutiste.getName()),
                plugin.getLang().t(Lang.VICTOIRE_SOLO_FLUTE_DETAIL),
                null, flutiste.getUniqueId()
        );
    }

    private void declareEgalite() {
        afficherResultatEgalite();
    }

    // ============ AFFICHAGE ============

    private void afficherResultat(String titre, String detail, Role.Camp campGagnant, UUID soloGagnant) {
        // Phase and vote handling are cancelled before the results are shown and before the reset
        // is scheduled.
        plugin.getPhaseManager().annulerSansScheduler();
        plugin.getVoteManager().annulerTout();
        // Setting every world to time 1000 ticks makes it day there.
        Bukkit.getWorlds().forEach(w -> w.setTime(1000L));
        for (Player p : Bukkit.getOnlinePlayers()) {
            p.removePotionEffect(PotionEffectType.BLINDNESS);
            p.removePotionEffect(PotionEffectType.INVISIBILITY);
            p.removePotionEffect(PotionEffectType.SLOWNESS);
            p.removePotionEffect(PotionEffectType.WEAKNESS);
            // Unhides every online player to every other online player, which costs one call per
            // pair.
            for (Player other : Bukkit.getOnlinePlayers()) p.showPlayer(plugin, other);
        }
        // The mayor's skin is restored only if that player is online, but the stored mayor UUID is
        // cleared either way.
        if (plugin.getMaireUUID() != null) {
            Player ancienMaire = Bukkit.getPlayer(plugin.getMaireUUID());
            if (ancienMaire != null) plugin.getVoteManager().restaurerSkin(ancienMaire);
            plugin.setMaireUUID(null);
        }

        Bukkit.broadcastMessage(plugin.getLang().t(Lang.VICTOIRE_SEPARATEUR));
        Bukkit.broadcastMessage("  " + titre);
        Bukkit.broadcastMessage("  " + detail);
        Bukkit.broadcastMessage(plugin.getLang().t(Lang.VICTOIRE_SEPARATEUR));

        for (Player p : Bukkit.getOnlinePlayers()) {
            JoueurPartie jp = plugin.getGameManager().getJoueur(p.getUniqueId());
            // Online players with no game entry get the broadcast only, with no personal result.
            if (jp == null) continue;

            boolean gagne;
            // Example for a VILLAGE camp win: a living or dead villager wins, a dead solo in the
            // village camp loses, and a living solo whose camp is VILLAGE wins.
            if (soloGagnant != null) {
                // Vainqueur solo explicite
                gagne = p.getUniqueId().equals(soloGagnant);
            } else {
                // Victoire par camp : les solos morts sont toujours perdants
                var r = plugin.getGameManager().getRole(jp.getRole());
                boolean estSoloEchoue = r != null && r.getGagneAvec() == Role.VictoireAvec.SEUL && !jp.estVivant();
                gagne = !estSoloEchoue && campGagnant != null && getCamp(jp) == campGagnant;
            }

            if (gagne) {
                p.sendMessage(plugin.getLang().t(Lang.VICTOIRE_GAGNE));
                // Title timings are in ticks: half a second to fade in, three and a half seconds
                // on screen, one second to fade out.
                p.sendTitle(plugin.getLang().t(Lang.VICTOIRE_TITRE_GAGNE), plugin.getLang().t(Lang.VICTOIRE_SOUS_TITRE_GAGNE), 10, 70, 20);
            } else {
                p.sendMessage(plugin.getLang().t(Lang.VICTOIRE_PERDU));
                p.sendTitle(plugin.getLang().t(Lang.VICTOIRE_TITRE_PERDU), plugin.getLang().t(Lang.VICTOIRE_SOUS_TITRE_PERDU), 10, 70, 20);
            }
        }

        // Called last, so the delayed reset starts only after every result has been sent.
        terminerPartie();
    }

    /**
     * Runs the same teardown as afficherResultat but names no winner. Every online player, in the
     * game or not, gets the draw title.
     */
    private void afficherResultatEgalite() {
        plugin.getPhaseManager().annulerSansScheduler();
        plugin.getVoteManager().annulerTout();
        Bukkit.getWorlds().forEach(w -> w.setTime(1000L));
        for (Player p : Bukkit.getOnlinePlayers()) {
            p.removePotionEffect(PotionEffectType.BLINDNESS);
            p.removePotionEffect(PotionEffectType.INVISIBILITY);
            p.removePotionEffect(PotionEffectType.SLOWNESS);
            p.removePotionEffect(PotionEffectType.WEAKNESS);
            for (Player other : Bukkit.getOnlinePlayers()) p.showPlayer(plugin, other);
        }
        if (plugin.getMaireUUID() != null) {
            Player ancienMaire = Bukkit.getPlayer(plugin.getMaireUUID());
            if (ancienMaire != null) plugin.getVoteManager().restaurerSkin(ancienMaire);
            plugin.setMaireUUID(null);
        }

        Bukkit.broadcastMessage(plugin.getLang().t(Lang.VICTOIRE_SEPARATEUR));
        Bukkit.broadcastMessage("  " + plugin.getLang().t(Lang.VICTOIRE_EGALITE_TITRE));
        Bukkit.broadcastMessage("  " + plugin.getLang().t(Lang.VICTOIRE_EGALITE_DETAIL1));
        Bukkit.broadcastMessage("  " + plugin.getLang().t(Lang.VICTOIRE_EGALITE_DETAIL2));
        Bukkit.broadcastMessage(plugin.getLang().t(Lang.VICTOIRE_SEPARATEUR));

        for (Player p : Bukkit.getOnlinePlayers()) {
            p.sendTitle(plugin.getLang().t(Lang.VICTOIRE_EGALITE_TITRE_SCREEN), plugin.getLang().t(Lang.VICTOIRE_EGALITE_SOUS_TITRE), 10, 70, 20);
        }

        terminerPartie();
    }

    private void terminerPartie() {
        // 15 secondes pour lire les résultats avant le reset complet. The chief is read when the
        // reset runs (a chief who left meanwhile has handed the role on), before GameManager.reset
        // inside the task clears it.
        Bukkit.getScheduler().runTaskLater(plugin, () -> nettoyagePartie(plugin.getGameManager().getChef()).run(), 300L);
    }

    /**
     * Remise à zéro complète entre deux parties, partagée par la victoire (15 s après) et par
     * /partyend : état de partie, rôles, joueurs, puis items du chef s'il est en ligne.
     */
    public Runnable nettoyagePartie(UUID chefUUID) {
        // Nothing is reset until the returned Runnable runs. The chief UUID is fixed when the
        // Runnable is built.
        return () -> {
            // Plugin-wide fields for the mayor, lovers and Cupidon's pending choice are cleared
            // first.
            plugin.setMaireUUID(null);
            plugin.setAmoureux1(null);
            plugin.setAmoureux2(null);
            plugin.setCupidonEnAttente(null);
            plugin.getCupidonChoix().clear();
            plugin.setCupidonOnTermine(null);
            // A turn cut short by /partyend must not leave the Voyante, the witch, the Garde, the
            // wolves or the Chasseur armed for the next game.
            plugin.setVoyanteActive(null);
            plugin.setActiveSorciereAction(null);
            plugin.resetSorciereEnAttenteDeTuer();
            plugin.setGardeActif(null);
            plugin.getLoupsPouvaientFrapper().clear();
            plugin.resetChasseurVengeance();
            // GameManager.reset clears the chief. That is why the chief's UUID is passed in and
            // applied again at the end. The previous roles are restored right after this reset.
            plugin.getGameManager().reset();
            plugin.getGameManager().restaurerDerniersRoles();
            plugin.getPhaseManager().resetPourNouvellePartie();

            // Nettoyer tous les joueurs : potions, santé, faim, XP, vitesse et visibilité
            List<PotionEffectType> effets = Arrays.asList(
                    PotionEffectType.BLINDNESS, PotionEffectType.INVISIBILITY,
                    PotionEffectType.SLOWNESS,  PotionEffectType.POISON,
                    PotionEffectType.WITHER,    PotionEffectType.WEAKNESS
            );
            // Health returns to the player's max-health attribute, food and saturation go to 20,
            // level and XP to zero, and walk speed to 0.2, the default walk speed. Every online
            // player gets this, in the game or not.
            for (Player p : Bukkit.getOnlinePlayers()) {
                effets.forEach(p::removePotionEffect);
                p.setHealth(p.getAttribute(Attribute.MAX_HEALTH).getValue());
                p.setFoodLevel(20);
                p.setSaturation(20f);
                p.setLevel(0);
                p.setExp(0f);
                p.setWalkSpeed(0.2f);
                for (Player other : Bukkit.getOnlinePlayers()) p.showPlayer(plugin, other);
            }

            // Reset Cupidon
            Role cupidonRole = RoleRegistry.get("Cupidon");
            // Role actions are reached through RoleRegistry. Each reset happens only when the role
            // is registered with an action of the expected class; otherwise it is skipped without
            // error.
            if (cupidonRole != null && cupidonRole.getAction() instanceof CupidonAction ca) ca.reset();

            // Reset Garde
            Role gardeRole = RoleRegistry.get("Garde");
            if (gardeRole != null && gardeRole.getAction() instanceof GardeAction ga) ga.reset();
            // Reset Loup Blanc
            Role loupBlancRole = RoleRegistry.get("Loup Blanc");
            if (loupBlancRole != null && loupBlancRole.getAction() instanceof LoupBlancAction lb) lb.reset();

            // Reset Ange
            Role angeRole = RoleRegistry.get("Ange");
            if (angeRole != null && angeRole.getAction() instanceof AngeAction aa) aa.reset();
            // Reset Ange Déchu
            Role angeDechuRole = RoleRegistry.get("Ange Déchu");
            if (angeDechuRole != null && angeDechuRole.getAction() instanceof AngeDechuAction ada) ada.reset();
            // Reset Assassin
            Role assassinRole = RoleRegistry.get("Assassin");
            if (assassinRole != null && assassinRole.getAction() instanceof AssassinAction asa) asa.reset();
            // Reset Joueur de Flûte
            Role fluteRole = RoleRegistry.get("Joueur de Flûte");
            if (fluteRole != null && fluteRole.getAction() instanceof JoueurDeFluteAction jfa) jfa.reset();
            // Reset Pyromane
            Role pyroRole = RoleRegistry.get("Pyromane");
            if (pyroRole != null && pyroRole.getAction() instanceof PyromaneAction pa) pa.reset();
            // Reset Dictateur
            Role dictaRole = RoleRegistry.get("Dictateur");
            if (dictaRole != null && dictaRole.getAction() instanceof DictateurAction da) da.reset();
            // Reset Nécromancien
            Role necroRole = RoleRegistry.get("Nécromancien");
            if (necroRole != null && necroRole.getAction() instanceof NecromancienAction na) na.reset();

            // Remettre le jour dans tous les mondes
            Bukkit.getWorlds().forEach(w -> w.setTime(1000));

            // Re-donner les items du chef
            if (chefUUID != null) {
                // A chief who is offline when this runs is not set again, and a null UUID skips
                // this step.
                Player chef = Bukkit.getPlayer(chefUUID);
                if (chef != null) {
                    // setChef must come after GameManager.reset above, which clears the chief.
                    plugin.getGameManager().setChef(chef);
                    PlayerJoinListener.donnerItemsChef(chef);
                }
            }
        };
    }

    // ============ UTILITAIRES ============

    private Role.Camp getCamp(JoueurPartie jp) {
        // Roles unknown to GameManager default to the village camp, which keeps such players
        // counted as villagers.
        Role role = plugin.getGameManager().getRole(jp.getRole());
        if (role == null) return Role.Camp.VILLAGE;
        return role.getCamp();
    }

    /**
     * Retourne true si un rôle solo encore vivant peut encore changer le résultat
     * (Ange pendant le premier vote d'élimination, Ange Déchu avant ses 2 votes, ou Pyromane).
     * Dans ce cas, toute victoire par camp est suspendue jusqu'à sa résolution.
     */
    private boolean soloAEncoreDesVotes() {
        // Ange encore vivant pendant le premier vote d'élimination
        if (plugin.getPhaseManager().isPremierVoteElimination()) {
            // The Ange holds back a village win only during the first elimination vote, and only
            // when its role is registered.
            Role angeRole = RoleRegistry.get("Ange");
            if (angeRole != null) {
                var angesVivants = plugin.getGameManager().getJoueursVivants().stream()
                        .filter(jp -> "Ange".equals(jp.getRole())).toList();
                if (!angesVivants.isEmpty()) return true;
            }
        }
        // Ange Déchu encore vivant et n'a pas encore fait ses 2 votes
        Role adRole = RoleRegistry.get("Ange Déchu");
        // Ange Déchu holds the game open while one is alive and its action reports fewer than 2
        // votes played. From 2 votes on it no longer does.
        if (adRole != null && adRole.getAction() instanceof AngeDechuAction adAction) {
            var adVivants = plugin.getGameManager().getJoueursVivants().stream()
                    .filter(jp -> "Ange Déchu".equals(jp.getRole())).toList();
            if (!adVivants.isEmpty() && adAction.getVotesJoues() < 2) return true;
        }
        // Pyromane encore vivant
        Role pyroRole = RoleRegistry.get("Pyromane");
        // A registered Pyromane holds back any village win for as long as one is alive, whatever
        // the phase.
        if (pyroRole != null) {
            var pyroVivants = plugin.getGameManager().getJoueursVivants().stream()
                    .filter(jp -> "Pyromane".equals(jp.getRole())).toList();
            if (!pyroVivants.isEmpty()) return true;
        }
        return false;
    }
}
