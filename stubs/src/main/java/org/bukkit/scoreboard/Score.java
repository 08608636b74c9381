// Stand-in for the Paper server (stubs/): written for BetterWereWolf from its calls, not the real Paper API.
package org.bukkit.scoreboard;

public class Score {
    private final Objective objective;
    private final String entry;

    Score(Objective objective, String entry) { this.objective = objective; this.entry = entry; }

    public void setScore(int score) { objective.scores.put(entry, score); }
}
