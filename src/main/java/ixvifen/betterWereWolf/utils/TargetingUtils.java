/*
 * Finds the online player that a source player is aiming at. It skips the source itself and any
 * candidate in another world, beyond maxDistance or out of line of sight. It returns the first
 * remaining candidate whose eye-to-eye direction is close enough to the source's view direction,
 * or null if there is none.
 */
package ixvifen.betterWereWolf.utils;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class TargetingUtils {

    public static Player getTargetedPlayer(Player source, double maxDistance, double precisionDot) {
        for (Player target : Bukkit.getOnlinePlayers()) {
            if (target.equals(source)) continue;
            if (!target.getWorld().equals(source.getWorld())) continue;
            // Squared distances are compared to avoid a square root: with maxDistance 5, the check
            // is against 25.
            if (source.getLocation().distanceSquared(target.getLocation()) > maxDistance * maxDistance) continue;
            if (!source.hasLineOfSight(target)) continue;

            Vector toTarget = target.getEyeLocation().toVector()
                    .subtract(source.getEyeLocation().toVector())
                    .normalize();
            Vector sourceDir = source.getEyeLocation().getDirection().normalize();

            // The target is aimed at when the view direction is close enough to the direction towards it
            if (sourceDir.dot(toTarget) > precisionDot) {
                // This is the first match in iteration order, not necessarily the nearest player.
                return target;
            }
        }
        return null;
    }

    public static Player getTargetedPlayer(Player source, double maxDistance) {
        // A threshold of 0.97 accepts targets within about 14 degrees of the view line, since
        // acos(0.97) is about 14.1 degrees.
        return getTargetedPlayer(source, maxDistance, 0.97);
    }
}
