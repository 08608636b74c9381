package ixvifen.betterWereWolf.listeners;

/**
 * Gère le menu de choix du Pyromane, qui choisit entre :
 * - Bouteille de miel → huiler un joueur (frapper du poing)
 * - Briquet → mettre le feu
 */
public class PyromaneMenuListener implements org.bukkit.event.Listener {

    private final ixvifen.betterWereWolf.BetterWereWolf plugin;

    public PyromaneMenuListener(ixvifen.betterWereWolf.BetterWereWolf plugin) {
        this.plugin = plugin;
    }

    /**
     * HIGHEST runs after most handlers, so this cancel is the one that holds and items cannot be
     * taken from the menu.
     */
    @org.bukkit.event.EventHandler(priority = org.bukkit.event.EventPriority.HIGHEST)
    public void onMenuClick(org.bukkit.event.inventory.InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof org.bukkit.entity.Player pyromane)) return;
        // The menu is recognised only by its exact title, including the colour code: the INV_TITLE
        // it is opened with.
        if (!e.getView().getTitle().equals(ixvifen.betterWereWolf.roles.actions.PyromaneAction.INV_TITLE)) return;
        e.setCancelled(true);
        if (e.getCurrentItem() == null) return;

        ixvifen.betterWereWolf.roles.Role role =
                plugin.getGameManager().getRole("Pyromane");
        if (role == null) return;

        if (role.getAction() instanceof ixvifen.betterWereWolf.roles.actions.PyromaneAction pa) {
            if (!pa.tourActif) return;

            org.bukkit.Material mat = e.getCurrentItem().getType();
            if (mat == org.bukkit.Material.HONEY_BOTTLE) {
                pa.choisirHuiler(pyromane);
            } else if (mat == org.bukkit.Material.FLINT_AND_STEEL) {
                pa.choisirFeu(pyromane);
            }
        }
    }
    
    /**
     * MONITOR only reacts to the close and changes nothing about the event.
     */
    @org.bukkit.event.EventHandler(priority = org.bukkit.event.EventPriority.MONITOR)
    public void onMenuClose(org.bukkit.event.inventory.InventoryCloseEvent e) {
        if (!(e.getPlayer() instanceof org.bukkit.entity.Player)) return;
        if (!e.getView().getTitle().equals(ixvifen.betterWereWolf.roles.actions.PyromaneAction.INV_TITLE)) return;
        
        ixvifen.betterWereWolf.roles.Role role = plugin.getGameManager().getRole("Pyromane");
        if (role == null) return;
        
        if (role.getAction() instanceof ixvifen.betterWereWolf.roles.actions.PyromaneAction pa) {
            if (pa.tourActif && pa.modeActuel == null) {
                // Rouvrir le menu si le Pyromane n'a pas encore choisi et que le tour est actif
                plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                    if (pa.tourActif && pa.modeActuel == null) {
                        org.bukkit.entity.Player actif = pa.getPyromaneActif();
                        if (actif != null && actif.isOnline()) {
                            pa.ouvrirMenuChoix(actif);
                        }
                    }
                }, 1L);
            }
        }
    }
}
