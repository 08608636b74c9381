package ixvifen.betterWereWolf.roles.actions;

import java.util.List;

import org.bukkit.entity.Player;

/**
 * Interface générique pour les interactions nocturnes actives d'un rôle.
 * Chaque rôle avec une action de nuit implémente cette interface et
 * encapsule son état (joueurs sélectionnés, UUID de cible, etc.)
 * directement comme champs d'instance.
 */
public interface RoleAction {

    /**
     * Appelé quand c'est au tour de ce rôle d'agir.
     * @param joueurs joueurs assignés à ce rôle (normalement un seul)
     * @param onTermine lambda appelé quand l'action est terminée
     */
    void executerTour(List<Player> joueurs, Runnable onTermine);
}
