/*
 * Gives a player a private sidebar showing their role, and clears it by giving them a fresh empty
 * board. Both methods take a new board from the server's scoreboard manager on every call, so one
 * player's sidebar is never shared with another.
 */
package ixvifen.betterWereWolf.managers;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Criteria;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;

public class ScoreboardManager {

    private final org.bukkit.scoreboard.ScoreboardManager manager;

    public ScoreboardManager() {
        this.manager = Bukkit.getScoreboardManager();
    }

    public void setRoleScoreboard(Player player, String role) {
        Scoreboard board = manager.getNewScoreboard();

        Objective obj = board.registerNewObjective(
                "role",
                Criteria.DUMMY,
                Component.text("Loup-Garou", NamedTextColor.GOLD, TextDecoration.BOLD)
        );
        obj.setDisplaySlot(DisplaySlot.SIDEBAR);

        // Sidebar lines are sorted by score, highest first. This gives the label, then the role in
        // aqua, then a blank-looking line made only of a colour code. Each entry string must
        // differ from the others to be a separate line.
        obj.getScore("§7Rôle :").setScore(2);
        obj.getScore("§b" + role).setScore(1);
        obj.getScore("§f").setScore(0);

        player.setScoreboard(board);
    }

    public void reset(Player player) {
        player.setScoreboard(manager.getNewScoreboard());
    }
}
