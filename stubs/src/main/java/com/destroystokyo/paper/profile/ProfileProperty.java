// Stand-in for the Paper server (stubs/): written for BetterWereWolf from its calls, not the real Paper API.
package com.destroystokyo.paper.profile;

public final class ProfileProperty {
    private final String name, value;

    public ProfileProperty(String name, String value) { this.name = name; this.value = value; }
    /**
     * The signature is dropped here; Paper keeps it for getSignature.
     */
    public ProfileProperty(String name, String value, String signature) { this(name, value); }

    public String getName() { return name; }
    public String getValue() { return value; }
}
