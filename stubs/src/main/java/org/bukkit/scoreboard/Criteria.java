// Stand-in for the Paper server (stubs/): written for BetterWereWolf from its calls, not the real Paper API.
package org.bukkit.scoreboard;

public final class Criteria {
    public static final Criteria DUMMY = new Criteria("dummy");

    private final String name;

    private Criteria(String name) { this.name = name; }

    public String getName() { return name; }
}
