// Stand-in for the Paper server (stubs/): written for BetterWereWolf from its calls, not the real Paper API.
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.Map;

public class Objective {
    final Map<String, Integer> scores = new LinkedHashMap<>();
    private final String displayName;
    private DisplaySlot slot;

    Objective(String displayName) { this.displayName = displayName; }

    public String getDisplayName() { return displayName; }
    public DisplaySlot getDisplaySlot() { return slot; }
    /**
     * Other objectives keep this slot; Bukkit clears it from them.
     */
    public void setDisplaySlot(DisplaySlot slot) { this.slot = slot; }
    public Score getScore(String entry) { return new Score(this, entry); }
    public Map<String, Integer> getScores() { return scores; }
}
