// Stand-in for the Paper server (stubs/): written for BetterWereWolf from its calls, not the real Paper API.
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.Map;

public class Objective {
    final Map<String, Integer> scores = new LinkedHashMap<>();
    private final String name;
    private final String displayName;
    private DisplaySlot slot;

    Objective(String name, String displayName) { this.name = name; this.displayName = displayName; }

    public String getName() { return name; }
    public String getDisplayName() { return displayName; }
    public DisplaySlot getDisplaySlot() { return slot; }
    public void setDisplaySlot(DisplaySlot slot) { this.slot = slot; }
    public Score getScore(String entry) { return new Score(this, entry); }
    public Map<String, Integer> getScores() { return scores; }
}
