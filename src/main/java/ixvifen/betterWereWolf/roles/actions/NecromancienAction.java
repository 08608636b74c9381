package ixvifen.betterWereWolf.roles.actions;

import java.util.List;

import ixvifen.betterWereWolf.BetterWereWolf;
import ixvifen.betterWereWolf.models.JoueurPartie;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;

/**
 * Night action for the role that talks with dead players; one active player per turn, state
 * cleared by terminerTour or reset.
 */
public class NecromancienAction implements RoleAction {

    private final BetterWereWolf plugin;

    public boolean tourActif = false;
    private Player necromancienActif = null;
    private Runnable onTermineCallback = null;
    private BukkitTask timerTask = null;

    public NecromancienAction(BetterWereWolf plugin) {
        this.plugin = plugin;
    }

    @Override
    public void executerTour(List<Player> joueurs, Runnable onTermine) {
        // With no assigned player the turn ends at once so the night sequence keeps moving.
        if (joueurs.isEmpty()) { onTermine.run(); return; }

        // Only the first player in the list acts; any others get no turn.
        Player necro = joueurs.get(0);
        necromancienActif = necro;
        onTermineCallback = onTermine;
        tourActif = true;

        // Réveiller le Nécromancien
        necro.removePotionEffect(PotionEffectType.BLINDNESS);
        // Registering the active player with the plugin lets it route chat prefixed with !? here;
        // terminerTour clears it with null.
        plugin.setNecromancienActif(necro);

        int duree = plugin.getGameManager().getDureeAction();
        necro.sendMessage("§5💀 C'est votre tour ! Vous pouvez communiquer avec les morts (§l" + duree + "s§r§5).");
        necro.sendMessage("§7Utilisez §5!?§7 pour leur parler. Les morts vous répondront en §8[☠]§7.");

        // Notifier les morts
        Bukkit.getScheduler().runTask(plugin, () -> {
            for (JoueurPartie jp : plugin.getGameManager().getTousLesJoueurs()) {
                if (jp.estVivant()) continue;
                Player mort = Bukkit.getPlayer(jp.getUuid());
                if (mort != null) {
                    mort.sendMessage("§5💀 Le Nécromancien vous écoute pendant " + duree + "s... parlez !");
                }
            }
        });

        // Timer : endormir le nécromancien après duree secondes
        timerTask = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Guards against the timer firing after the turn already ended through another path.
            if (!tourActif) return; // déjà terminé
            terminerTour();
        }, duree * 20L);
    }

    /**
     * Ends the turn: blinds the player again, tells the dead, then runs the callback exactly once.
     */
    private void terminerTour() {
        tourActif = false;
        plugin.setNecromancienActif(null);
        if (timerTask != null) { timerTask.cancel(); timerTask = null; }
        if (necromancienActif != null && necromancienActif.isOnline()) {
            // Blindness with Integer.MAX_VALUE duration lasts until the next turn removes it
            // explicitly.
            necromancienActif.addPotionEffect(new PotionEffect(
                PotionEffectType.BLINDNESS, Integer.MAX_VALUE, 1, false, false));
            necromancienActif.sendMessage("§7Le voile des morts se referme...");
        }
        // Message de fin aux morts
        Bukkit.getScheduler().runTask(plugin, () -> {
            for (JoueurPartie jp : plugin.getGameManager().getTousLesJoueurs()) {
                if (jp.estVivant()) continue;
                Player mort = Bukkit.getPlayer(jp.getUuid());
                if (mort != null) {
                    mort.sendMessage("§8Le Nécromancien ne vous entend plus.");
                }
            }
        });
        necromancienActif = null;
        // The callback is cleared before it runs, so a second terminerTour call cannot advance the
        // night twice.
        Runnable cb = onTermineCallback;
        onTermineCallback = null;
        if (cb != null) cb.run();
    }

    /**
     * Appelé quand le nécromancien tape !? pour parler à tous les morts.
     */
    public void envoyerAuxMorts(Player necro, String texte) {
        String censure = censurerMessage(texte);
        String formatted = "§5[💀 Nécromancien] §d" + necro.getName() + " §7: " + censure;

        for (JoueurPartie jp : plugin.getGameManager().getTousLesJoueurs()) {
            if (jp.estVivant()) continue;
            Player mort = Bukkit.getPlayer(jp.getUuid());
            if (mort != null) {
                mort.sendMessage(formatted);
            }
        }
        // Confirmer au nécromancien (version non-censurée)
        necro.sendMessage("§5[💀 Vous] §7: " + texte);
    }

    /**
     * Appelé quand un mort parle au nécromancien.
     * Le message est envoyé éditorialisé au nécromancien et en clair aux autres morts.
     */
    public void envoyerAuNecromancien(Player mort, String texte) {
        // Messages from the dead are dropped outside the active turn.
        if (!tourActif || necromancienActif == null) return;

        // Format éditorialisé pour le nécromancien
        String censure = censurerMessage(texte);
        String formatted = "§8[☠] §7" + mort.getName() + " §8: " + censure;

        necromancienActif.sendMessage(formatted);

        // Format non-censuré pour les autres morts
        String formattedMorts = "§8[☠] §7" + mort.getName() + " : " + texte;
        for (JoueurPartie jp : plugin.getGameManager().getTousLesJoueurs()) {
            // The author is skipped here and gets the same line just below.
            if (jp.estVivant() || jp.getUuid().equals(mort.getUniqueId())) continue;
            Player autreMort = Bukkit.getPlayer(jp.getUuid());
            if (autreMort != null) {
                autreMort.sendMessage(formattedMorts);
            }
        }
        // Confirmer au mort qui a écrit
        mort.sendMessage(formattedMorts);
    }

    /**
     * Éditorialise un message : remplace les caractères des mots à indices pairs.
     * - Mots de 1-2 lettres : inchangés
     * - Mots de 3 lettres : première et dernière conservées, milieu remplacé par #
     * - Mots de 4+ lettres : seuls premier et dernier conservés, le reste remplacé par #
     */
    private String censurerMessage(String texte) {
        // Splitting on single spaces keeps empty words from repeated spaces, so the spacing
        // survives the rejoin.
        String[] mots = texte.split(" ");
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < mots.length; i++) {
            String mot = mots[i];
            // Example: "le loup est ici" becomes "le l##p est i##i"; words 0 and 2 count only when
            // longer than two characters.
            if (i % 2 == 0 && mot.length() > 2) {
                // Mot à indice pair (0, 2, 4...) avec 3+ lettres → éditorialiser
                sb.append(censurerMot(mot));
            } else {
                sb.append(mot);
            }
            if (i < mots.length - 1) sb.append(" ");
        }
        return sb.toString();
    }

    private String censurerMot(String mot) {
        if (mot.length() <= 2) return mot;
        if (mot.length() == 3) {
            // Example: "oui" becomes "o#i".
            return mot.charAt(0) + "#" + mot.charAt(2);
        }
        // 4+ lettres : seuls premier et dernier conservés
        StringBuilder sb = new StringBuilder();
        sb.append(mot.charAt(0));
        for (int i = 1; i < mot.length() - 1; i++) sb.append('#');
        sb.append(mot.charAt(mot.length() - 1));
        return sb.toString();
    }

    public Player getNecromancienActif() { return necromancienActif; }

    public void reset() {
        tourActif = false;
        necromancienActif = null;
        onTermineCallback = null;
        if (timerTask != null) { timerTask.cancel(); timerTask = null; }
    }
}
