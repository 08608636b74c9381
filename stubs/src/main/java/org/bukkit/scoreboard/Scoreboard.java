// Stand-in for the Paper server (stubs/): written for BetterWereWolf from its calls, not the real Paper API.
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

public class Scoreboard {
    private final Map<String, Objective> objectives = new LinkedHashMap<>();

    public Objective registerNewObjective(String name, Criteria criteria, Component displayName) {
        return register(name, PlainTextComponentSerializer.plainText().serialize(displayName));
    }

    public Objective registerNewObjective(String name, String criteria, String displayName) {
        return register(name, displayName);
    }

    private Objective register(String name, String displayName) {
        if (objectives.containsKey(name)) throw new IllegalArgumentException("An objective of name '" + name + "' already exists");
        Objective o = new Objective(displayName);
        objectives.put(name, o);
        return o;
    }

    public Set<String> getEntries() {
        Set<String> entries = new LinkedHashSet<>();
        for (Objective o : objectives.values()) entries.addAll(o.scores.keySet());
        return entries;
    }

    public void resetScores(String entry) { for (Objective o : objectives.values()) o.scores.remove(entry); }

    /** The objective shown in a slot, or null. */
    public Objective getObjective(DisplaySlot slot) {
        // Here several objectives may share a slot and the earliest registered is returned; in
        // Bukkit, giving an objective a slot clears it from the previous holder.
        return objectives.values().stream().filter(o -> o.getDisplaySlot() == slot).findFirst().orElse(null);
    }
}
