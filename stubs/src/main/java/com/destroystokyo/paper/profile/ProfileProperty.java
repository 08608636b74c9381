// Stand-in for the Paper server (stubs/): written for BetterWereWolf from its calls, not the real Paper API.
package com.destroystokyo.paper.profile;

public final class ProfileProperty {
    private final String name, value, signature;

    public ProfileProperty(String name, String value) { this(name, value, null); }
    public ProfileProperty(String name, String value, String signature) {
        this.name = name; this.value = value; this.signature = signature;
    }

    public String getName() { return name; }
    public String getValue() { return value; }
    public String getSignature() { return signature; }
}
