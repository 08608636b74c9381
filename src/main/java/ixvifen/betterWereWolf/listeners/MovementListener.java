package ixvifen.betterWereWolf.listeners;

import ixvifen.betterWereWolf.BetterWereWolf;
import ixvifen.betterWereWolf.managers.GameManager;

import org.bukkit.Location;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

/**
 * While a game runs, its players keep their seats: they may turn their heads, since roles aim by
 * looking, but a move that changes x, y or z puts them back where they were, with the new yaw and
 * pitch.
 */
public class MovementListener implements Listener {

    private final BetterWereWolf plugin;

    public MovementListener(BetterWereWolf plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onMove(PlayerMoveEvent e) {
        GameManager gm = plugin.getGameManager();
        // Players outside the game, such as newcomers, move freely even while it runs.
        if (!gm.isPartieEnCours() || gm.getJoueur(e.getPlayer()) == null) return;

        Location from = e.getFrom();
        Location to = e.getTo();
        // Exact comparison: a pure head turn keeps x, y and z identical and passes untouched.
        if (from.getX() == to.getX() && from.getY() == to.getY() && from.getZ() == to.getZ()) return;

        // from becomes the destination; copying the new yaw and pitch keeps the turn while undoing
        // the step.
        from.setYaw(to.getYaw());
        from.setPitch(to.getPitch());
        e.setTo(from);
    }
}
