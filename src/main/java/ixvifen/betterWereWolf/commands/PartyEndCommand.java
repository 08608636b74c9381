package ixvifen.betterWereWolf.commands;

import java.util.Arrays;
import java.util.List;

import ixvifen.betterWereWolf.BetterWereWolf;
import ixvifen.betterWereWolf.lang.Lang;
import ixvifen.betterWereWolf.listeners.PlayerJoinListener;
import ixvifen.betterWereWolf.managers.GameManager;

import org.bukkit.Bukkit;
import org.bukkit.attribute.Attribute;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;

public class PartyEndCommand implements CommandExecutor {

    private final BetterWereWolf plugin;

    public PartyEndCommand(BetterWereWolf plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        if(sender instanceof Player player) {
            GameManager gm = plugin.getGameManager();

            if (!gm.isChef(player)) {
                player.sendMessage(plugin.getLang().t(Lang.CMD_PARTYEND_NOT_CHEF));
                return true;
            }

            if(!gm.isPartieEnCours()) {
                player.sendMessage(plugin.getLang().t(Lang.CMD_PARTYEND_NO_GAME));
                return true;
            }

            gm.reset();
            gm.restaurerDerniersRoles();
            gm.setChef(player);

            List<PotionEffectType> effetsARetirer = Arrays.asList(
                    PotionEffectType.BLINDNESS,
                    PotionEffectType.INVISIBILITY,
                    PotionEffectType.SLOWNESS,
                    PotionEffectType.POISON,
                    PotionEffectType.WITHER,
                    PotionEffectType.WEAKNESS
            );

            if (plugin.getMaireUUID() != null) {
                Player ancienMaire = Bukkit.getPlayer(plugin.getMaireUUID());
                if (ancienMaire != null) {
                    plugin.getVoteManager().restaurerSkin(ancienMaire);
                }
                plugin.setMaireUUID(null);
            }

            plugin.getPhaseManager().resetPourNouvellePartie();
            plugin.getPhaseManager().annulerTout();
            plugin.getVoteManager().annulerTout();

            for(Player p : Bukkit.getOnlinePlayers()) {

                effetsARetirer.forEach(p::removePotionEffect);
                p.setHealth(p.getAttribute(Attribute.MAX_HEALTH).getValue());
                p.setFoodLevel(20);
                p.setSaturation(20.0f);
                p.setLevel(0);
                p.setExp(0);

                // On s'assure que tout le monde se voit à nouveau en fin de partie
                for (Player other : Bukkit.getOnlinePlayers()) {
                    p.showPlayer(plugin, other);
                }
            }

            Bukkit.getWorlds().forEach(w -> w.setTime(1000));
            Bukkit.broadcastMessage(plugin.getLang().t(Lang.CMD_PARTYEND_STOPPED));

            PlayerJoinListener.donnerItemsChef(player);

            return true;
        }

        sender.sendMessage(plugin.getLang().t(Lang.CMD_ONLY_PLAYER));
        return true;
    }
}
