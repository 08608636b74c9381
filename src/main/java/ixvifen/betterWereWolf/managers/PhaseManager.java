package ixvifen.betterWereWolf.managers;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import ixvifen.betterWereWolf.BetterWereWolf;
import ixvifen.betterWereWolf.lang.Lang;
import ixvifen.betterWereWolf.models.JoueurPartie;
import ixvifen.betterWereWolf.roles.Role;
import ixvifen.betterWereWolf.roles.RoleRegistry;
import ixvifen.betterWereWolf.roles.actions.AncienAction;
import ixvifen.betterWereWolf.roles.actions.AngeAction;
import ixvifen.betterWereWolf.roles.actions.AngeDechuAction;
import ixvifen.betterWereWolf.roles.actions.ChasseurAction;
import ixvifen.betterWereWolf.roles.actions.ChevalierAction;
import ixvifen.betterWereWolf.roles.actions.DictateurAction;
import ixvifen.betterWereWolf.roles.actions.EnfantSauvageAction;
import ixvifen.betterWereWolf.roles.actions.JoueurDeFluteAction;
import ixvifen.betterWereWolf.roles.actions.LoupGarouAction;
import ixvifen.betterWereWolf.roles.actions.MontreurOursAction;
import ixvifen.betterWereWolf.roles.actions.PyromaneAction;
import ixvifen.betterWereWolf.roles.actions.RoleAction;
import ixvifen.betterWereWolf.roles.actions.SorciereAction;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * Drives the night → day → night cycle as a chain of scheduler callbacks: each step starts the
 * next one from its own completion callback, so the whole cycle runs on the main server thread and
 * no step blocks. Every entry point rechecks isPartieEnCours() so that a pending callback is a
 * no-op once the game is over.
 */
public class PhaseManager {

    private final BetterWereWolf plugin;

    private boolean nuit = false;
    private int phaseIndex = 0;
    private List<Role> ordreNuit;
    private boolean premiereNuit = true;
    private boolean premierVoteElimination = true;
    private BukkitTask chasseurTask = null;
    private BukkitTask chasseurXpTask = null;
    private Runnable chasseurSuite = null;
    private final List<String> pendingAnnonces = new ArrayList<>();

    public PhaseManager(BetterWereWolf plugin) {
        this.plugin = plugin;
    }

    // ─────────────────────────────────────────────
    // Vidage entre deux parties
    // ─────────────────────────────────────────────

    /** Remet les drapeaux de partie à leur valeur initiale. */
    public void resetPourNouvellePartie() {
        this.premiereNuit = true;
        this.premierVoteElimination = true;
    }

    // ─────────────────────────────────────────────
    // Cycle Nuit → Jour → Nuit
    // ─────────────────────────────────────────────

    /**
     * Lance ou relance la phase de nuit.
     *
     * Pour CHAQUE nuit :
     *   - Tous les joueurs en ligne sont aveuglés dès le départ
     *   - Un compte à rebours de 10s (niveau d'XP) précède le premier rôle
     *   - Les rôles nocturnes jouent ensuite dans l'ordre de priorité
     */
    public void demarrerNuit() {
        if (!plugin.getGameManager().isPartieEnCours()) return;

        nuit = true;
        phaseIndex = 0;
        // Each night starts with no wolf victim for the witch and no one under the Garde's guard.
        plugin.getGameManager().setDerniereVictime(null);
        plugin.setGardeProtege(null);

        // The order is rebuilt every night from the registry. Roles with equal priority keep the
        // registry iteration order, because List.sort is stable.
        ordreNuit = new ArrayList<>(RoleRegistry.getAll().values());
        ordreNuit.removeIf(r -> !r.isJoueLaNuit());
        ordreNuit.sort(Comparator.comparingInt(Role::getPriorite));

        // Passage à la nuit dans tous les mondes
        Bukkit.getWorlds().forEach(w -> w.setTime(13000));
        Bukkit.broadcastMessage(plugin.getLang().t(Lang.NUIT_TOMBE));

        // Aveugler tout le monde immédiatement.
        // La boucle par rôle redonnera la cécité aux joueurs du rôle en fin de tour.
        for (Player p : Bukkit.getOnlinePlayers()) {
            // Integer.MAX_VALUE duration keeps the blindness until it is removed explicitly.
            // Ambient and particles are off, so no swirl gives the effect away.
            p.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS,
                    Integer.MAX_VALUE, 1, false, false));
        }

        // Compte à rebours de 10s avant le premier rôle
        new BukkitRunnable() {
            int countdown = 10;

            @Override
            public void run() {
                // The 10-second countdown runs 11 ticks (10 down to 1, then 0), so the first role
                // starts about 10 s after the night begins.
                if (countdown <= 0) {
                    for (Player p : Bukkit.getOnlinePlayers()) {
                        p.setLevel(0);
                        p.setExp(0f);
                    }
                    cancel();
                    executerProchainePhase();
                    return;
                }
                for (Player p : Bukkit.getOnlinePlayers()) {
                    p.setLevel(countdown);
                    p.setExp(1f);
                }
                countdown--;
            }
        }.runTaskTimer(plugin, 0L, 20L);
    }

    /**
     * Exécute le prochain rôle dans l'ordre de la nuit.
     *
     * Séquence par rôle :
     *   1. Les joueurs du rôle "se réveillent" (suppression cécité)
     *   2. Un compte à rebours en XP de dureeAction secondes s'affiche pour tous
     *   3. L'action du rôle est jouée (ou on attend dureeAction secondes sans action)
     *   4. À la fin : arrêt du compte à rebours, cécité rendue aux joueurs du rôle, rôle suivant
     */
    public void executerProchainePhase() {
        if (!plugin.getGameManager().isPartieEnCours()) return;
        // ordreNuit is only built by demarrerNuit(); calling this before any night has started
        // throws a NullPointerException. Reaching the end of the list is the only normal way a
        // night ends.
        if (phaseIndex >= ordreNuit.size()) {
            finDeNuit();
            return;
        }

        Role role = ordreNuit.get(phaseIndex);

        // Malédiction de l'Ancien : saute tous les rôles Village
        if (AncienAction.isMaledictionGlobale(plugin)
                && role.getCamp() == Role.Camp.VILLAGE) {
            phaseIndex++;
            // Skipped roles recurse synchronously; the depth is bounded by the number of night
            // roles, so this cannot loop.
            executerProchainePhase();
            return;
        }

        List<Player> joueurs = plugin.getGameManager().getJoueursAvecRole(role.getNom());

        // Saute si aucun joueur, sauf pour les loups-garous
        if (joueurs.isEmpty() && !(role.getAction() instanceof LoupGarouAction)) {
            phaseIndex++;
            executerProchainePhase();
            return;
        }

        // Message de rôle dans le tchat global
        Bukkit.broadcastMessage(plugin.getLang().t(Lang.NUIT_TOUR_ROLE,
                "role", RoleRegistry.getNomTraduit(role.getNom())));

        // Retirer la cécité des joueurs actifs → ils se réveillent
        for (Player p : joueurs) {
            p.removePotionEffect(PotionEffectType.BLINDNESS);
            p.sendMessage(plugin.getLang().t(Lang.NUIT_TON_TOUR));
        }

        // Compte à rebours en XP affiché à tous, de dureeAction jusqu'à 0
        int dureeRole = plugin.getGameManager().getDureeAction();
        // Single-element array so the anonymous runnable can decrement a value captured from the
        // enclosing method. The task ticks once per second, counting dureeRole down to 0 and
        // cancelling itself on the next tick. With dureeRole = 30 the XP bar fills at 1.0 and
        // drops by about 0.033 each second.
        int[] remaining = {dureeRole};
        BukkitTask xpTask = new BukkitRunnable() {
            @Override
            public void run() {
                if (remaining[0] < 0) { cancel(); return; }
                // Guards against division by zero when the configured duration is 0; the bar then
                // shows empty.
                float prog = dureeRole > 0 ? (float) remaining[0] / dureeRole : 0f;
                for (Player p : Bukkit.getOnlinePlayers()) {
                    p.setLevel(remaining[0]);
                    p.setExp(prog);
                }
                remaining[0]--;
            }
        }.runTaskTimer(plugin, 0L, 20L);

        // Callback terminé : on arrête le xpTask, on reset l'XP, on aveugle le rôle, on passe au suivant
        Runnable onTermineAvecReset = () -> {
            xpTask.cancel();
            for (Player p : Bukkit.getOnlinePlayers()) { p.setLevel(0); p.setExp(0f); }
            // Reaveugler les joueurs du rôle
            for (Player p : joueurs) {
                p.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS,
                        Integer.MAX_VALUE, 1, false, false));
            }
            phaseIndex++;
            executerProchainePhase();
        };

        RoleAction action = role.getAction();
        if (action != null) {
            // The action owns the timing of its turn; the XP countdown runs on its own and does
            // not end the turn.
            action.executerTour(joueurs, onTermineAvecReset);
        } else {
            // Rôle sans action → attendre dureeRole secondes puis passer
            new BukkitRunnable() {
                @Override
                public void run() { onTermineAvecReset.run(); }
            }.runTaskLater(plugin, dureeRole * 20L);
        }
    }

    /**
     * Fin de la nuit : résolution des morts et annonces.
     */
    private void finDeNuit() {
        if (!plugin.getGameManager().isPartieEnCours()) return;
        nuit = false;
        // Announcements are cleared before this night's results are collected, so leftovers from
        // an aborted night are never shown.
        pendingAnnonces.clear();

        // Retirer la cécité de tous (les joueurs encore vivants doivent voir le bilan)
        for (Player p : Bukkit.getOnlinePlayers()) {
            p.removePotionEffect(PotionEffectType.BLINDNESS);
        }

        // ── Propagation du feu du Pyromane ──────────────────────────────────
        PyromaneAction pyroAction = getPyromaneAction();
        Set<UUID> brules = new HashSet<>();
        if (pyroAction != null) {
            if (pyroAction.isFeuAllume()) brules.addAll(pyroAction.getHuilesUUIDs());
            // Fire is applied before getMortsNuit() is read, so the Pyromane's burn victims go
            // through the same resolution loop below.
            pyroAction.appliquerFeuSiAllume();
        }

        List<UUID> morts = plugin.getGameManager().getMortsNuit();
        // The list is read once and then cleared, so the deaths are resolved exactly once even if
        // the night is restarted.
        plugin.getGameManager().clearMortsNuit();

        // ── Exécution des morts ──────────────────────────────────────────────

        // Retrouver la cible du poison de la sorcière (les protections ne s'appliquent pas au poison)
        UUID sorciereCiblePoison = null;
        Role sorcRole = plugin.getGameManager().getRole("Sorcière");
        if (sorcRole != null && sorcRole.getAction() instanceof SorciereAction sa) {
            sorciereCiblePoison = sa.getCiblePoison();
        }

        boolean chasseurDied = false;
        Player chasseurRef = null;

        // A player chosen by two killers is in the list twice; once his death is applied he is not
        // resolved or announced again, but an Ancien who absorbed the first attack dies of the second.
        Set<UUID> traites = new HashSet<>();
        for (UUID uuid : morts) {
            JoueurPartie jp = plugin.getGameManager().getJoueur(uuid);
            if (jp == null || traites.contains(uuid)) continue;

            // Poison and the Pyromane's fire bypass both the Assassin and the Ancien protections.
            // Every other death in the list is treated as a wolf attack.
            boolean tueParPoison = uuid.equals(sorciereCiblePoison);

            // Protection si pas une cible poison ou feu directe
            if (!tueParPoison && !brules.contains(uuid)) {
                // Assassin : survit à l'attaque des loups
                if ("Assassin".equals(jp.getRole())) {
                    pendingAnnonces.add("§7Les loups ont attaqué... mais leur victime a survécu !");
                    continue;
                }
                // Ancien : absorbe une attaque loup
                Role rAncien = plugin.getGameManager().getRole(jp.getRole());
                // absorberAttaque() is evaluated only after the name and type checks pass, so the
                // Ancien's absorb counter is consumed only for the Ancien itself.
                if (rAncien != null && rAncien.getNom().equals("Ancien")
                        && rAncien.getAction() instanceof AncienAction aa
                        && aa.absorberAttaque()) {
                    pendingAnnonces.add("§7Les loups ont attaqué... mais leur victime a survécu !");
                    continue;
                }
            } else if (tueParPoison) {
                // Cible poison → Ancien se déclenche s'il est dedans
                AncienAction.declencherSiAncien(plugin, jp);
            }

            jp.setVivant(false);
            traites.add(uuid);
            Player mort = Bukkit.getPlayer(uuid);

            // The mayor seat is freed even when the mayor is offline; the skin can only be
            // restored on an online player.
            if (uuid.equals(plugin.getMaireUUID())) {
                plugin.setMaireUUID(null);
                if (mort != null) plugin.getVoteManager().restaurerSkin(mort);
            }

            // Offline victims are marked dead and announced, but they are not hidden and cannot
            // trigger the Chasseur.
            if (mort == null) {
                pendingAnnonces.add("§c☠ §7" + jp.getNom() + " a été retrouvé mort.");
                continue;
            }

            mort.sendMessage(plugin.getLang().t(Lang.MORT_NUIT));

            rendreInvisible(mort);

            Role role = plugin.getGameManager().getRole(jp.getRole());
            String nomRole = role != null ? role.getNom() : "?";

            pendingAnnonces.add("§c☠ §7" + jp.getNom() + " a été retrouvé mort.");

            if (nomRole.equalsIgnoreCase("Chasseur")) {
                chasseurDied = true;
                chasseurRef = mort;
            }
        }

        // ── Chevalier rouillé : infection sur le voisin de gauche ───────────
        for (UUID cid : morts) {
            JoueurPartie jpC = plugin.getGameManager().getJoueur(cid);
            // Killed by the wolves only: the witch's poisoned Chevalier infects no one.
            if (jpC == null || cid.equals(sorciereCiblePoison)) continue;
            Role roleC = plugin.getGameManager().getRole(jpC.getRole());
            if (roleC != null && roleC.getNom().equals("Chevalier à l'épée rouillée")
                    && roleC.getAction() instanceof ChevalierAction ca) {
                ca.infecterVoisinGauche();
                break;
            }
        }

        // ── Joueur de Flûte : traitement de sa mort ──────────────────────────
        for (UUID cid : morts) {
            JoueurPartie jpC = plugin.getGameManager().getJoueur(cid);
            if (jpC == null || !"Joueur de Flûte".equals(jpC.getRole())) continue;
            JoueurDeFluteAction jfa = getJoueurDeFluteAction();
            if (jfa != null) jfa.onFlutisteMort();
            break;
        }

        // Amoureux : si l'un des deux est mort cette nuit, l'autre meurt de chagrin
        UUID a1 = plugin.getAmoureux1();
        UUID a2 = plugin.getAmoureux2();
        if (a1 != null && a2 != null) {
            // Only the case where exactly one lover died is handled. If both died, the other is
            // not killed again.
            boolean a1Mort = !estVivant(a1);
            boolean a2Mort = !estVivant(a2);
            if (a1Mort && !a2Mort) {
                JoueurPartie jp2 = plugin.getGameManager().getJoueur(a2);
                if (jp2 != null && jp2.estVivant()) {
                    jp2.setVivant(false);
                    Player p2 = Bukkit.getPlayer(a2);
                    if (p2 != null) {
                        p2.sendMessage(plugin.getLang().t(Lang.AMOUREUX_MORT_CHAGRIN));
                        rendreInvisible(p2);
                    }
                    pendingAnnonces.add("§d💔 §7" + jp2.getNom() + " est mort(e) de chagrin.");
                    // Chasseur amoureux mort de chagrin → peut aussi se venger !
                    Role role2 = plugin.getGameManager().getRole(jp2.getRole());
                    if (role2 != null && role2.getNom().equalsIgnoreCase("Chasseur")
                            && p2 != null && !chasseurDied) {
                        chasseurDied = true;
                        chasseurRef = p2;
                    }
                }
            } else if (a2Mort && !a1Mort) {
                JoueurPartie jp1 = plugin.getGameManager().getJoueur(a1);
                if (jp1 != null && jp1.estVivant()) {
                    jp1.setVivant(false);
                    Player p1 = Bukkit.getPlayer(a1);
                    if (p1 != null) {
                        p1.sendMessage(plugin.getLang().t(Lang.AMOUREUX_MORT_CHAGRIN));
                        rendreInvisible(p1);
                    }
                    pendingAnnonces.add("§d💔 §7" + jp1.getNom() + " est mort(e) de chagrin.");
                    Role role1 = plugin.getGameManager().getRole(jp1.getRole());
                    if (role1 != null && role1.getNom().equalsIgnoreCase("Chasseur")
                            && p1 != null && !chasseurDied) {
                        chasseurDied = true;
                        chasseurRef = p1;
                    }
                }
            }
        }

        // Enfant Sauvage : vérification globale après les morts de la nuit
        EnfantSauvageAction.verifierGlobalement(plugin);

        // ── Annonces + tétanos du Chevalier rouillé + réveil ──────────
        diffuserAnnonces();

        // Tétanos du Chevalier rouillé : tue le loup infecté
        verifierChevalierTetanos();

        // With a Chasseur pending, the victory check is postponed until after the revenge window,
        // because the shot can change the outcome.
        if (chasseurDied) {
            demarrerJourAvecChasseur(chasseurRef);
        } else {
            if (plugin.getVictoryManager().verifierVictoire()) return;
            passerAuJour();
        }
    }

    // ─────────────────────────────────────────────
    // Transitions de phase
    // ─────────────────────────────────────────────

    private void passerAuJour() {
        // premiereNuit is reset only by resetPourNouvellePartie(); after the first pass every
        // later day takes the regular path.
        if (premiereNuit) {
            premiereNuit = false;
            demarrerPremierJour();
        } else {
            demarrerJour();
        }
    }

    /** Vérifie si le Montreur d'Ours doit grogner le matin. */
    private void verifierMontreurOurs() {
        Role r = plugin.getGameManager().getRole("Montreur d'Ours");
        if (r == null) return;
        if (r.getAction() instanceof MontreurOursAction moa) {
            moa.verifierMatin();
        }
    }

    /** Applique le tétanos du Chevalier rouillé au loup infecté. */
    private boolean verifierChevalierTetanos() {
        Role r = plugin.getGameManager().getRole("Chevalier à l'épée rouillée");
        if (r == null) return false;
        if (r.getAction() instanceof ChevalierAction ca) {
            return ca.tuerLoupInfecte();
        }
        return false;
    }

    public boolean isPremiereNuit() { return premiereNuit; }
    public boolean isPremierVoteElimination() { return premierVoteElimination; }
    public void consommerPremierVoteElimination() { premierVoteElimination = false; }

    /**
     * Premier jour de la partie.
     * Ordre : vote maire → vote d'élimination → nuit
     */
    public void demarrerPremierJour() {
        if (!plugin.getGameManager().isPartieEnCours()) return;
        Bukkit.getWorlds().forEach(w -> w.setTime(1000)); // Matin
        verifierMontreurOurs(); // Vérification matinale du Montreur d'Ours
        Bukkit.broadcastMessage(plugin.getLang().t(Lang.JOUR_LEVE));

        // L'Ange reçoit une cible aléatoire au premier jour, avant le vote maire
        AngeAction angeAction = getAngeAction();
        if (angeAction != null) {
            // The Ange's target is assigned only on the first day, before the mayor vote.
            angeAction.assignerCibleAleatoire();
        }

        // Ange Déchu : le vote du premier jour compte aussi
        AngeDechuAction ada = getAngeDechuAction();
        if (ada != null) ada.incrementerVote();

        // Joueur de Flûte : messages aux envoûtés
        JoueurDeFluteAction jfa = getJoueurDeFluteAction();
        if (jfa != null) {
            jfa.envoyerMessagesEnvoutes();
            // Vérifier victoire du Joueur de Flûte (tous envoûtés dès le 1er jour)
            if (jfa.verifierVictoire()) {
                plugin.getVictoryManager().declareVictoireJoueurDeFlute();
                return;
            }
        }

        plugin.getVoteManager().demarrerVoteMaire(() -> {
            if (!plugin.getGameManager().isPartieEnCours()) return;
            Bukkit.broadcastMessage(plugin.getLang().t(Lang.VICTOIRE_SEPARATEUR));
            plugin.getVoteManager().demarrerVoteElimination(() -> {
                if (!plugin.getGameManager().isPartieEnCours()) return;
                if (plugin.getVictoryManager().verifierVictoire()) return;
                // 60 ticks is a 3-second pause before the next night.
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        demarrerNuit();
                    }
                }.runTaskLater(plugin, 60L);
            });
        });
    }

    /**
     * Jours suivants : coup d'État éventuel du Dictateur → vote d'élimination.
     * Les votes pour le maire n'ont lieu qu'au premier jour.
     */
    public void demarrerJour() {
        if (!plugin.getGameManager().isPartieEnCours()) return;
        Bukkit.getWorlds().forEach(w -> w.setTime(1000)); // Matin
        verifierMontreurOurs(); // Vérification matinale du Montreur d'Ours
        Bukkit.broadcastMessage(plugin.getLang().t(Lang.JOUR_LEVE_VOTE));

        // Ange Déchu : vérifie si sa cible est morte cette nuit et compte le vote du jour
        AngeDechuAction ada = getAngeDechuAction();
        if (ada != null) {
            ada.verifierCibleMorteNuit();
            ada.incrementerVote();
        }

        // Joueur de Flûte : messages envoûtement du jour
        JoueurDeFluteAction jfa = getJoueurDeFluteAction();
        if (jfa != null) {
            jfa.envoyerMessagesEnvoutes();
            if (jfa.verifierVictoire()) {
                plugin.getVictoryManager().declareVictoireJoueurDeFlute();
                return;
            }
        }

        // Dictateur — matin : coup d'État s'il doit en faire un
        DictateurAction da = getDictateurAction();
        List<Player> dictateurs = plugin.getGameManager().getJoueursAvecRole("Dictateur");
        // The coup d'État needs a living Dictateur player online. The first one returned is used.
        if (da != null && da.doitFaireCoupEtat() && !dictateurs.isEmpty()) {
            Player dictateur = dictateurs.get(0);
            // The coup's callback re-enters the normal vote flow, so the day still ends with an
            // elimination vote.
            da.demarrerCoupEtat(dictateur, () -> {
                if (!plugin.getGameManager().isPartieEnCours()) return;
                if (plugin.getVictoryManager().verifierVictoire()) return;
                lancerVoteJour();
            });
            return;
        }

        lancerVoteJour();
    }

    /**
     * Lance le vote de pendaison du jour et gère la fin de vote.
     * Factorisé pour être réutilisé après un coup d'État.
     */
    private void lancerVoteJour() {
        if (!plugin.getGameManager().isPartieEnCours()) return;

        plugin.getVoteManager().demarrerVoteElimination(() -> {
            if (!plugin.getGameManager().isPartieEnCours()) return;

            // Ange Déchu — après deux votes, échec si sa cible est encore vivante
            AngeDechuAction adaPost = getAngeDechuAction();
            // getVotesJoues() counts every day's vote from the first day on, so the check first
            // fires after the second vote.
            if (adaPost != null && adaPost.getVotesJoues() >= 2) {
                UUID cibleUUID = adaPost.getCibleUUID();
                // getJoueur is called twice; a null result short-circuits before estVivant() is
                // reached.
                boolean cibleVivante = cibleUUID != null
                        && plugin.getGameManager().getJoueur(cibleUUID) != null
                        && plugin.getGameManager().getJoueur(cibleUUID).estVivant();
                if (cibleVivante) {
                    adaPost.appliquerEchec(() -> {
                        if (!plugin.getGameManager().isPartieEnCours()) return;
                        if (plugin.getVictoryManager().verifierVictoire()) return;
                        new BukkitRunnable() {
                            @Override
                            public void run() {
                                demarrerNuit();
                            }
                        }.runTaskLater(plugin, 60L);
                    });
                    return;
                }
            }

            if (plugin.getVictoryManager().verifierVictoire()) return;
            new BukkitRunnable() {
                @Override
                public void run() {
                    demarrerNuit();
                }
            }.runTaskLater(plugin, 60L);
        });
    }

    // ─────────────────────────────────────────────
    // Chasseur (mort pendant la nuit ou éliminé par le vote)
    // ─────────────────────────────────────────────

    private void demarrerJourAvecChasseur(Player chasseur) {
        if (!plugin.getGameManager().isPartieEnCours()) return;
        // The morning message and the bear's check come once, from passerAuJour after the shot.
        Bukkit.getWorlds().forEach(w -> w.setTime(1000));
        // passerAuJour() still consumes premiereNuit, so a Chasseur killed on the first night
        // still leads into the first-day mayor vote.
        armerVengeanceChasseur(chasseur, this::passerAuJour);
    }

    /**
     * Gives the dead Chasseur 15 s to shoot; after the shot or the timeout, unless the game is
     * won, suite goes on (the day after a night death, the night after the vote).
     */
    public void armerVengeanceChasseur(Player chasseur, Runnable suite) {
        chasseurSuite = suite;
        // Chasseur mode stays armed through the plugin until either the shot (onChasseurVengeance)
        // or the timeout clears it.
        new ChasseurAction(plugin).activerVengeance(chasseur);

        // 15 seconds, that is 300 ticks, to take revenge.
        int dureeVengeance = 15;
        int[] remaining = { dureeVengeance };
        chasseurXpTask = new BukkitRunnable() {
            @Override
            public void run() {
                if (remaining[0] < 0) { cancel(); return; }
                float prog = dureeVengeance > 0 ? (float) remaining[0] / dureeVengeance : 0f;
                for (Player p : Bukkit.getOnlinePlayers()) {
                    p.setLevel(remaining[0]);
                    p.setExp(prog);
                }
                remaining[0]--;
            }
        }.runTaskTimer(plugin, 0L, 20L);

        chasseurTask = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Cleared first, so that a cancel in onChasseurVengeance or annulerTout never targets
            // an already-finished task.
            chasseurTask = null;
            if (chasseurXpTask != null) { chasseurXpTask.cancel(); chasseurXpTask = null; }
            // If the Chasseur already fired, this message is skipped. Normally onChasseurVengeance
            // has already cancelled this task.
            if (plugin.getChasseurPretAVenger() != null) {
                plugin.resetChasseurVengeance();
                Bukkit.broadcastMessage(plugin.getLang().t(Lang.CHASSEUR_TIMEOUT));
            }
            for (Player p : Bukkit.getOnlinePlayers()) { p.setLevel(0); p.setExp(0f); }
            if (plugin.getVictoryManager().verifierVictoire()) return;
            suite.run();
        }, dureeVengeance * 20L);
    }

    /**
     * Cancels both Chasseur timers before resolving, so the timeout cannot also run the suite.
     */
    public void onChasseurVengeance(Player chasseur, Player cible) {
        if (chasseurTask != null) {
            chasseurTask.cancel();
            chasseurTask = null;
        }
        if (chasseurXpTask != null) {
            chasseurXpTask.cancel();
            chasseurXpTask = null;
        }
        plugin.resetChasseurVengeance();

        Bukkit.broadcastMessage(plugin.getLang().t(Lang.CHASSEUR_TUE,
                "chasseur", chasseur.getName(), "cible", cible.getName()));

        JoueurPartie jpCible = plugin.getGameManager().getJoueur(cible.getUniqueId());
        // If the shot ends the game, the day is not started.
        if (jpCible != null && plugin.getVictoryManager().verifierVictoireApresChasseur(jpCible)) return;

        for (Player p : Bukkit.getOnlinePlayers()) { p.setLevel(0); p.setExp(0f); }
        chasseurSuite.run();
    }

    // ─────────────────────────────────────────────
    // Utilitaires
    // ─────────────────────────────────────────────

    private boolean estVivant(UUID uuid) {
        JoueurPartie jp = plugin.getGameManager().getJoueur(uuid);
        // A player unknown to the game counts as dead.
        return jp != null && jp.estVivant();
    }

    private void diffuserAnnonces() {
        if (pendingAnnonces.isEmpty()) {
            Bukkit.broadcastMessage(plugin.getLang().t(Lang.BILAN_NUIT_PERSONNE));
        } else {
            Bukkit.broadcastMessage(plugin.getLang().t(Lang.BILAN_NUIT_HEADER));
            for (String msg : pendingAnnonces) {
                Bukkit.broadcastMessage(msg);
            }
            Bukkit.broadcastMessage(plugin.getLang().t(Lang.BILAN_NUIT_FOOTER));
        }
        // Cleared after sending so the next night starts with an empty list.
        pendingAnnonces.clear();
    }

    private void rendreInvisible(Player joueur) {
        for (Player p : Bukkit.getOnlinePlayers()) {
            // Hides the dead player from everyone else; players who connect later are not covered
            // by this loop.
            if (!p.equals(joueur)) p.hidePlayer(plugin, joueur);
        }
        joueur.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY,
                Integer.MAX_VALUE, 1, false, false));
    }

    public boolean isNuit() { return nuit; }

    /** Annule tous les BukkitTask internes : chasseurTask et tout ce qui va sur le scheduler. */
    public void annulerTout() {
        nuit = false;
        if (chasseurTask != null) { chasseurTask.cancel(); chasseurTask = null; }
        if (chasseurXpTask != null) { chasseurXpTask.cancel(); chasseurXpTask = null; }
        // Cancels every task of the plugin, including the timers of the other managers and the
        // anonymous night runnables, which are not tracked here.
        Bukkit.getScheduler().cancelTasks(plugin);
    }

    /** Arrête la nuit et les tâches du chasseur mais ne touche pas au reste du scheduler. */
    public void annulerSansScheduler() {
        // The night countdown and role timers keep running; only their isPartieEnCours() checks
        // stop them from acting.
        nuit = false;
        if (chasseurTask != null) { chasseurTask.cancel(); chasseurTask = null; }
        if (chasseurXpTask != null) { chasseurXpTask.cancel(); chasseurXpTask = null; }
    }

    // ─────────────────────────────────────────────
    // Helpers — récupération d'action typée
    // ─────────────────────────────────────────────

    private AngeAction getAngeAction() {
        Role angeRole = plugin.getGameManager().getRole("Ange");
        if (angeRole == null) return null;
        if (angeRole.getAction() instanceof AngeAction aa) return aa;
        return null;
    }

    private AngeDechuAction getAngeDechuAction() {
        Role r = plugin.getGameManager().getRole("Ange Déchu");
        if (r == null) return null;
        if (r.getAction() instanceof AngeDechuAction ada) return ada;
        return null;
    }

    private JoueurDeFluteAction getJoueurDeFluteAction() {
        Role r = plugin.getGameManager().getRole("Joueur de Flûte");
        if (r == null) return null;
        if (r.getAction() instanceof JoueurDeFluteAction jfa) return jfa;
        return null;
    }

    private DictateurAction getDictateurAction() {
        Role r = plugin.getGameManager().getRole("Dictateur");
        if (r == null) return null;
        if (r.getAction() instanceof DictateurAction da) return da;
        return null;
    }

    private PyromaneAction getPyromaneAction() {
        Role r = plugin.getGameManager().getRole("Pyromane");
        if (r == null) return null;
        if (r.getAction() instanceof PyromaneAction pa) return pa;
        return null;
    }
}
