/*
 * Lets the active Pyromane douse a player by punching. A click goes through only when the clicker
 * is the plugin's current Pyromane, the Pyromane role's action has its turn open, and its mode is
 * the oil choice. The player in sight within 25 blocks is then passed to onFrappe.
 */
package ixvifen.betterWereWolf.listeners;

/**
 * Listener pour le Pyromane : frappe du poing pour huiler
 * un joueur pendant son tour.
 */
public class PyroFrappeListener implements org.bukkit.event.Listener {

    private final ixvifen.betterWereWolf.BetterWereWolf plugin;

    public PyroFrappeListener(ixvifen.betterWereWolf.BetterWereWolf plugin) {
        this.plugin = plugin;
    }

    @org.bukkit.event.EventHandler
    public void onPyroPunch(org.bukkit.event.player.PlayerInteractEvent e) {
        org.bukkit.entity.Player pyromane = e.getPlayer();
        
        if (!pyromane.equals(plugin.getPyromaneActif())) return;
        // Matching on "LEFT" accepts a left click on air as well as on a block, so punching toward
        // a distant player still counts.
        if (!e.getAction().toString().contains("LEFT")) return;

        ixvifen.betterWereWolf.roles.Role role =
                plugin.getGameManager().getRole("Pyromane");
        if (role == null) return;

        if (role.getAction() instanceof ixvifen.betterWereWolf.roles.actions.PyromaneAction pa) {
            if (!pa.tourActif || !ixvifen.betterWereWolf.roles.actions.PyromaneAction.MENU_HUILER.equals(pa.modeActuel)) return;

            org.bukkit.entity.Player cible =
                    ixvifen.betterWereWolf.utils.TargetingUtils.getTargetedPlayer(pyromane, 25.0);
            if (cible == null) {
                pyromane.sendMessage(plugin.getLang().t(
                        ixvifen.betterWereWolf.lang.Lang.GENERIC_NO_TARGET));
                return;
            }
            pa.onFrappe(cible);
        }
    }
}
